/*
 * Declares the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.ralnomex.ma92013tw;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ralnomex.ma92013tw.permission.C2D_MESSAGE";
    }
}
