/*
 * SpreadModel.showingOnePage treats NONE as staying on the same spread, NEXT as +1 and PREVIOUS as
 * -1.
 */
package com.velrotor.reader.model.spread;

/**
 * Which way a page flip goes.
 */
public enum Direction {
    NONE, NEXT, PREVIOUS
}
