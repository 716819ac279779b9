/*
 * Declares the app's custom permission name as a compile-time string constant.
 */
package com.example.fragmenttabhost_njlg;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.example.fragmenttabhost.permission.JPUSH_MESSAGE";
    }
}
