/*
 * Stand-in for Conceal's Crypto, on javax.crypto: authenticated AES-GCM with the key chain's key.
 * Output: version byte, cipher id, IV, then ciphertext and tag; the header and the entity are
 * authenticated with it.
 */
package com.facebook.crypto;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    private static final byte VERSION = 1;

    private final SharedPrefsBackedKeyChain keyChain;
    private final CryptoConfig config;
    private final SecureRandom random = new SecureRandom();

    public Crypto(SharedPrefsBackedKeyChain keyChain, CryptoConfig config) {
        this.keyChain = keyChain;
        this.config = config;
    }

    public byte[] encrypt(byte[] plainText, Entity entity) throws IOException {
        byte[] header = new byte[2 + config.ivLength];
        header[0] = VERSION;
        header[1] = config.cipherId;
        byte[] iv = new byte[config.ivLength];
        random.nextBytes(iv);
        System.arraycopy(iv, 0, header, 2, iv.length);
        byte[] sealed = run(Cipher.ENCRYPT_MODE, header, iv, plainText, entity);
        byte[] out = Arrays.copyOf(header, header.length + sealed.length);
        System.arraycopy(sealed, 0, out, header.length, sealed.length);
        return out;
    }

    public byte[] decrypt(byte[] cipherText, Entity entity) throws IOException {
        int headerLength = 2 + config.ivLength;
        if (cipherText.length < headerLength + config.tagLength
                || cipherText[0] != VERSION || cipherText[1] != config.cipherId) {
            throw new IOException("Unexpected crypto header");
        }
        byte[] header = Arrays.copyOf(cipherText, headerLength);
        byte[] iv = Arrays.copyOfRange(cipherText, 2, headerLength);
        return run(Cipher.DECRYPT_MODE, header, iv,
                Arrays.copyOfRange(cipherText, headerLength, cipherText.length), entity);
    }

    private byte[] run(int mode, byte[] header, byte[] iv, byte[] input, Entity entity) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(keyChain.getCipherKey(), "AES"),
                    new GCMParameterSpec(config.tagLength * 8, iv));
            cipher.updateAAD(header);
            cipher.updateAAD(entity.getBytes());
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // Key and cipher failures surface here as IOException, while Conceal's own encrypt and
            // decrypt declare KeyChainException and CryptoInitializationException besides
            // IOException.
            throw new IOException(e);
        }
    }
}
