/*
 * Holds the application's C2D_MESSAGE permission name as a constant.
 */
package com.velrotor.reader.template;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "example.newspaper.areader.permission.C2D_MESSAGE";
  }
}
