/*
 * Stand-in for the Emediate ad SDK (no registry serves it): one request parameter.
 */
package com.emediate.controller.model;

public class Param {
    public String key;
    public String value;
}
