/*
 * Holds one permission name constant scoped to the app's package.
 */
package com.lannorex.englishjapanese;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lannorex.englishjapanese.permission.C2D_MESSAGE";
    }
}
