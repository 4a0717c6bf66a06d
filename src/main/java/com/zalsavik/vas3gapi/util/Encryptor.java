/*
 * Encrypts text with AES in CBC mode under the key given to the constructor. It returns Base64 of
 * a fresh random IV followed by the cipher text, so a receiver splits off the first 16 decoded
 * bytes as the IV.
 */
package com.zalsavik.vas3gapi.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a random IV written before the cipher text, all in Base64.
 */
public class Encryptor {
    private final SecretKeySpec key;

    public Encryptor(String key) {
        // The UTF-8 bytes are used raw as the AES key, so the string must encode to 16, 24 or 32
        // bytes, or cipher init throws.
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public String encrypt(String text) throws Exception {
        // A new IV on every call makes equal texts encrypt to different outputs.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // For example, a 5-byte text pads to one 16-byte block, which gives 32 bytes out and a
        // 44-character Base64 string.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        // NO_WRAP keeps the result on one line with no inserted newlines.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
