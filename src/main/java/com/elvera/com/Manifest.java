/*
 * Holds the permission string MyApp requires of senders to its push-message receiver.
 */
package com.elvera.com;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE="com.elvera.com.permission.JPUSH_MESSAGE";
    }
}
