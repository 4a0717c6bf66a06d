/*
 * Implementations receive the LoginActivity2 through onAttach; onCancel and onFinish take no
 * arguments, while onError, onLogin and onPhoneSubmitted each take a purchase token, and onLogin
 * also takes a phone.
 */
package ir.bravito.charlo.util;

import ir.bravito.charlo.activity.LoginActivity2;

/**
 * Gateway that the login activity sends its queries through; answers come back to the activity.
 */
public interface CharloCallback {
    void onAttach(LoginActivity2 activity);

    void onCancel();

    /**
     * Authenticate the purchase token.
     */
    void onError(String token);

    /**
     * Activate the phone with the purchase token.
     */
    void onLogin(String phone, String token);

    /**
     * Sign out the purchase token.
     */
    void onPhoneSubmitted(String token);

    /**
     * Deliver any result that arrived while the activity was away.
     */
    void onFinish();
}
