/*
 * Returns a constant key string; Encryptor turns a string's UTF-8 bytes into an AES key.
 */
package com.zalsavik.vas3gapi.util;

public class CryptoConfig {
    // AES-128 key shared with the VAS server.
    private static final String KEY = "vas3g-data-key16";

    public static String getKey() {
        return KEY;
    }
}
