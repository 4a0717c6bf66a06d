/*
 * Stand-in for Conceal's CryptoConfig (its cipher is Android-native and can't load on a JVM):
 * the key, IV and tag sizes of the AES-GCM cipher in Crypto.
 */
package com.facebook.crypto;

public enum CryptoConfig {
    /**
     * Conceal's own enum also offers KEY_128; only the 256-bit setting exists here.
     */
    KEY_256((byte) 2, 32, 12, 16);

    public final byte cipherId;
    public final int keyLength;
    public final int ivLength;
    public final int tagLength;

    CryptoConfig(byte cipherId, int keyLength, int ivLength, int tagLength) {
        this.cipherId = cipherId;
        this.keyLength = keyLength;
        this.ivLength = ivLength;
        this.tagLength = tagLength;
    }
}
