/*
 * A checked exception that carries only a message, handed straight to Exception.
 */
package com.zalsavik.vas3gapi.exception;

public class Vas3gException extends Exception {
    public Vas3gException(String message) {
        super(message);
    }
}
