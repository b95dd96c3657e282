/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.lannorex.englishitalian;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lannorex.englishitalian.permission.C2D_MESSAGE";
    }
}
