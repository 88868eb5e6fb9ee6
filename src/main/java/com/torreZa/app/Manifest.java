/*
 * Holds the flashlight permission name as a constant for use from code.
 */
package com.torreZa.app;

public final class Manifest {
  public static final class permission {
    public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
  }
}
