/*
 * Adds the device id and the public key to phone-number requests, and owns the install's RSA key
 * pair. refresh reads the device id, and the first time it makes a 2048-bit pair and stores it in
 * PrefsStore. It then loads the private key into JHubApplication.signingKey. sign calls refresh
 * lazily while no public key is loaded.
 */
package net.melsafen.jhub;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import net.melsafen.jhub.json.ReqMtn;
import net.melsafen.jhub.sdk.DeviceIds;
import net.melsafen.jhub.sdk.PrefsStore;

/**
 * Makes phone-number requests name this install: each carries the device id and the public half
 * of the install's signing key, which the store keeps with the account and checks the "sign"
 * header of later requests against. The key pair is made once and kept in the SDK preferences.
 */
public class RequestSigner {

    /**
     * The device id, or null when reading it was refused.
     */
    private static String uuid;
    private static String publicKey;

    public static void sign(ReqMtn reqMtn) {
        // A null publicKey means refresh has not run yet or failed to load the keys, so every sign
        // call retries until the load succeeds.
        if (publicKey == null) {
            refresh();
        }
        reqMtn.setUuid(uuid);
        reqMtn.setPublicKey(publicKey);
    }

    /**
     * Reads the device id again (it needs READ_PHONE_STATE) and loads the key pair, making it on
     * first use.
     */
    public static synchronized void refresh() {
        try {
            // A SecurityException leaves uuid null, and key loading below still runs.
            uuid = DeviceIds.getDeviceId(JHubApplication.appContext());
        } catch (SecurityException e) {
            uuid = null;
        }
        try {
            // The stored private key decides whether a pair already exists; both halves are
            // written together when one is made.
            if (PrefsStore.readString("PREFS_SIGNING_KEY") == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                // Both halves are stored as Base64 without line breaks: the public key in X.509
                // encoding, the private key in PKCS#8.
                PrefsStore.writeString("PREFS_PUBLIC_KEY", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
                PrefsStore.writeString("PREFS_SIGNING_KEY", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
            }
            // Always decoded from prefs, even right after generating, so both paths load the key
            // from the same stored text.
            JHubApplication.signingKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(PrefsStore.readString("PREFS_SIGNING_KEY"), Base64.NO_WRAP)));
            publicKey = PrefsStore.readString("PREFS_PUBLIC_KEY");
        } catch (Exception e) {
            // Any failure is logged and swallowed; signingKey and publicKey keep whatever values
            // they held before.
            Log.e(JHubApplication.logTag, "RequestSigner#unable to load the signing key", e);
        }
    }
}
