/*
 * The base of every response entity here; both fields are read-only and default to false and null.
 */
package com.zalsavik.vas3gapi.entity;

/**
 * Outcome of a VAS action: whether it succeeded and the server's message.
 */
public class Result {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
