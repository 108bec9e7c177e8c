/*
 * Stand-in for Dropbox's com.dropbox.client2 SDK, which no registry here serves: only the access
 * type that Constants names.
 */
package com.dropbox.client2.session;

public class Session {

    public enum AccessType {
        DROPBOX
    }
}
