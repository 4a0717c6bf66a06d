/*
 * Writes debug log lines under a fixed tag, formatted as the method name, a colon, then the
 * message.
 */
package com.zalsavik.vas3gapi.util;

import android.util.Log;

public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void log(String method, String message) {
        Log.d(tag, method + ": " + message);
    }
}
