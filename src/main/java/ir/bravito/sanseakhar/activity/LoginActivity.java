/*
 * Specializes LoginActivity2: it supplies an AuthPresenter as the gateway and a CharloConfig with
 * the store key, the SKU and the intro images. When authenticate or activate succeeds, it records
 * the user and moves on to MainActivity; a successful sign-out ends the app's user session.
 */
package ir.bravito.sanseakhar.activity;

import android.content.Intent;

import ir.bravito.charlo.CharloConfig;
import ir.bravito.charlo.activity.LoginActivity2;
import ir.bravito.charlo.util.CharloCallback;
import ir.bravito.charlo.vas3g.AuthPresenter;
import ir.bravito.sanseakhar.api.UserSession;
import ir.bravito.sanseakhar.model.User;
import ir.bravito.sanseakhar.namayesh.R;
import ir.bravito.sanseakhar.storage.Dora;

/**
 * The app's login: the charlo flow against the VAS server, then the main screen.
 */
public class LoginActivity extends LoginActivity2 {

    /**
     * The store's public key that signs purchases.
     */
    private static final String RSA_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyJD+fZYwuaEjax4McCLognUte7C3SZzm6JsB0x7DtlkVMTZMS2yZQuwZmo/SgHLBL4qw358qh0Y+JuqxER3+YT8u3ekn/TX0qJu0lBJhTfYoDNkNS6Rsy0WjJuORut2dIlaYht55zCAQBQsqBmtmdkdIZe0/IjrHf27qMA2XNsBdYskCs6Egd+7qX/uwY0nKyayHxr2F/rRG2ovt4iusliUKOFTPIrnPrpSXdZHFoL+lj+o0x6hikTDW7WT4vikp5mJQbUXecJog7CBHe8ISb5LK25XI1JljCnxJKGmH4c0tamVgCmdeF8Z97D+6cUFxXjY6ueyrpvfdyMsFjVqyhQIDAQAB";

    @Override
    public CharloCallback createAuthGateway() {
        return new AuthPresenter();
    }

    @Override
    public CharloConfig createConfig() {
        // The three intro drawables are given in the order they are listed here.
        return new CharloConfig()
                .setRsaKey(RSA_KEY)
                .setSku("sanseakhar_subscription")
                .setProductIds(R.drawable.charlo_intro_1, R.drawable.charlo_intro_2, R.drawable.charlo_intro_3)
                .setTitleImageRes(0);
    }

    @Override
    public void onAuthenticateResult(boolean successful) {
        // Each override runs the base handling first, so that work is done before this screen
        // finishes.
        super.onAuthenticateResult(successful);
        if (successful) {
            signIn();
        }
    }

    @Override
    public void onActivateResult(boolean successful) {
        super.onActivateResult(successful);
        if (successful) {
            signIn();
        }
    }

    @Override
    public void onSignoutResult(boolean successful) {
        super.onSignoutResult(successful);
        if (successful) {
            UserSession.logout();
        }
    }

    /**
     * Stores the subscribed user and opens the main screen.
     */
    private void signIn() {
        // Saved before MainActivity starts, because its onCreate restarts the login whenever
        // UserSession.getUser returns null; only the phone is set on the new User.
        User user = new User();
        user.phone = getPhone();
        Dora.put("user", user);
        UserSession.getUser();
        startActivity(new Intent(this, MainActivity.class));
        // finish takes the login off the back stack, so the back key in MainActivity does not
        // return here.
        finish();
    }
}
