/*
 * Declares a constant holding the app's C2D_MESSAGE permission name.
 */
package com.lannorex.englishgerman;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.lannorex.englishgerman.permission.C2D_MESSAGE";
    }
}
