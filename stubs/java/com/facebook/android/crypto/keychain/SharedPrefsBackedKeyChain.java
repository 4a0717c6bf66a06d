/*
 * Stand-in for Conceal's SharedPrefsBackedKeyChain: a random cipher key made on first use and
 * kept, Base64, in the shared preferences "crypto".
 */
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.CryptoConfig;

import java.security.SecureRandom;

public class SharedPrefsBackedKeyChain {
    private final SharedPreferences prefs;
    private final CryptoConfig config;
    private byte[] cipherKey;

    public SharedPrefsBackedKeyChain(Context context, CryptoConfig config) {
        prefs = context.getSharedPreferences("crypto", Context.MODE_PRIVATE);
        this.config = config;
    }

    public CryptoConfig getConfig() {
        return config;
    }

    public synchronized byte[] getCipherKey() {
        if (cipherKey == null) {
            String stored = prefs.getString("cipher_key", null);
            if (stored != null) {
                cipherKey = Base64.decode(stored, Base64.NO_WRAP);
            } else {
                cipherKey = new byte[config.keyLength];
                new SecureRandom().nextBytes(cipherKey);
                prefs.edit().putString("cipher_key", Base64.encodeToString(cipherKey, Base64.NO_WRAP)).commit();
            }
        }
        return cipherKey;
    }
}
