/*
 * Prepares the in-app billing SDK for tests and signs a phone in through the stub store.
 * initialize grants the phone permissions, writes back the keys kept from an earlier test, starts
 * the SDK, then remembers the keys it now holds. signIn registers the phone, reads the SMS code
 * the stub store recorded for it, verifies that code and saves the returned ticket as the auth
 * token.
 */
package net.melsafen.jhub;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import net.melsafen.jhub.json.SonAccount;
import net.melsafen.jhub.sdk.AuthTokens;
import net.melsafen.jhub.webapi.StoreService;

import org.robolectric.RuntimeEnvironment;

import stubserver.TestServer;

import static org.robolectric.Shadows.shadowOf;

/** Sets the SDK up as the host app does, with the phone permissions granted. */
public class JHubTestSupport {
    /**
     * Null until the first initialize; after that, the key pair the SDK wrote during the first
     * test.
     */
    private static String signingKey, publicKey;

    /**
     * Keeps one signing key for the run: StoreService is made once and keeps the first key it
     * signs with, while each test starts with empty preferences.
     */
    public static Application initialize() {
        TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        if (signingKey != null) {
            // commit writes synchronously, so the keys are in place before
            // JHubApplication.initialize runs.
            app.getSharedPreferences("charkhone_inapp_sdk", Context.MODE_PRIVATE).edit()
                    .putString("PREFS_SIGNING_KEY", signingKey).putString("PREFS_PUBLIC_KEY", publicKey).commit();
        }
        JHubApplication.initialize(app, new String[0]);
        // Read back after initialize, so the first run captures the keys the SDK made.
        signingKey = app.getSharedPreferences("charkhone_inapp_sdk", Context.MODE_PRIVATE).getString("PREFS_SIGNING_KEY", null);
        publicKey = app.getSharedPreferences("charkhone_inapp_sdk", Context.MODE_PRIVATE).getString("PREFS_PUBLIC_KEY", null);
        return app;
    }

    /** Signs a phone number in through StoreService with the SMS code the store sent, and keeps the ticket. */
    public static void signIn(String phone) {
        // Registration comes first: verifyMtn needs the user name it returns and the code the stub
        // store sent to this phone.
        SonAccount account = StoreService.getInstance().registerMtn(phone);
        AuthTokens.setAuthToken(StoreService.getInstance().verifyMtn(phone, account.getUserName(),
                TestServer.get().store.smsCodes.get(phone)).getTicket());
    }
}
