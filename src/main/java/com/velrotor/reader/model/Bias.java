/*
 * The filter passed when listing issues; its only value is EMPTY.
 */
package com.velrotor.reader.model;

/**
 * Narrows which issues an issue list asks for; EMPTY asks for all of them.
 */
public enum Bias {
    EMPTY
}
