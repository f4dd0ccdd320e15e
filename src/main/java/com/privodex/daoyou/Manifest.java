/*
 * Declares the app's custom permission name as one string constant.
 */
package com.privodex.daoyou;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.privodex.daoyou.permission.JPUSH_MESSAGE";
    }
}
