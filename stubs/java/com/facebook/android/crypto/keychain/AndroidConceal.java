/*
 * Stand-in for Conceal's entry point: makes the javax.crypto Crypto of this folder.
 */
package com.facebook.android.crypto.keychain;

import com.facebook.crypto.Crypto;

public class AndroidConceal {
    private static AndroidConceal instance;

    public static synchronized AndroidConceal get() {
        if (instance == null) {
            instance = new AndroidConceal();
        }
        return instance;
    }

    public Crypto createDefaultCrypto(SharedPrefsBackedKeyChain keyChain) {
        return new Crypto(keyChain, keyChain.getConfig());
    }
}
