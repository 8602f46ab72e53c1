/*
 * Holds the app's custom permission name for JPush messages, scoped to its package.
 */
package com.caldalor;

public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.caldalor.permission.JPUSH_MESSAGE";
    }
}
