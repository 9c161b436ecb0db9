/*
 * Defines the app's JPush message permission name as a string constant.
 */
package com.fennonia.paixin;

public final class Manifest {
  /**
   * Permission required by JPush.
   */
  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE="com.fennonia.paixin.permission.JPUSH_MESSAGE";
  }
}
