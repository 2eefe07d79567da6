/*
 * Holds the custom permission name used for push messages to this package.
 */
package com.bravanor.eyemaster;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.bravanor.eyemaster.permission.JPUSH_MESSAGE";
  }
}
