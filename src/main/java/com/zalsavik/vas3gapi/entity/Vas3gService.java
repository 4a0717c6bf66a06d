/*
 * A Result subtype that adds one read-only authenticated flag, used by ResultCallback.
 */
package com.zalsavik.vas3gapi.entity;

public class Vas3gService extends Result {
    private boolean authenticated;

    public boolean isAuthenticated() {
        return authenticated;
    }
}
