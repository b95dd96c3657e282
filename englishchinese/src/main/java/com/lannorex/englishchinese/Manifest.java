package com.lannorex.englishchinese;

/**
 * Permission names declared by the app.
 */
public final class Manifest {
  /**
   * Permission strings matching the names declared by the app, in the package's namespace.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.lannorex.englishchinese.permission.C2D_MESSAGE";
  }
}
