/*
 * Holds one permission-name string constant, nested in a class named permission, for other code to
 * reference.
 */
package com.vallenia.project;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.vallenia.project.permission.JPUSH_MESSAGE";
  }
}
