/*
 * Holds two permission names as string constants, one defined by the platform and one scoped to
 * this package.
 */
package com.nordanix.huitun;

public final class Manifest {

    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String JPUSH_MESSAGE = "com.nordanix.huitun.permission.JPUSH_MESSAGE";
    }
}
