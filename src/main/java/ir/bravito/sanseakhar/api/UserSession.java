/*
 * Keeps the signed-in user in a static field that is loaded lazily from Dora. It keeps
 * RequestManager's "phone" header in step with that user: getUser sets the header when it first
 * loads a user, and logout blanks it. It also converts dp to pixels using the application's
 * display density.
 */
package ir.bravito.sanseakhar.api;

import ir.bravito.sanseakhar.MyApplication;
import ir.bravito.sanseakhar.model.User;
import ir.bravito.sanseakhar.storage.Dora;
import ir.rentarex.RequestManager;

/**
 * The signed-in user, stored in Dora under "user". Its phone goes with every API request as the
 * "phone" header.
 */
public class UserSession {

    /**
     * Cache of Dora's "user" entry. Once it is set, getUser stops reading Dora until logout clears
     * it.
     */
    private static User user;

    /**
     * Returns null while nobody is signed in.
     */
    public static User getUser() {
        // While nobody is signed in, Dora is read again on every call.
        if (user == null) {
            user = Dora.get("user");
            if (user != null) {
                RequestManager.putHeader("phone", user.phone);
            }
        }
        return user;
    }

    /**
     * Forgets the user; later requests go without a phone.
     */
    public static void logout() {
        user = null;
        Dora.remove("user");
        RequestManager.putHeader("phone", "");
    }

    /**
     * Shorthand for dpToPx.
     */
    public static int dp(int value) {
        return dpToPx(value);
    }

    /**
     * Density-independent pixels to pixels, rounded: 8 gives 24 at density 3.
     */
    public static int dpToPx(int value) {
        return Math.round(value * MyApplication.getInstance().getResources().getDisplayMetrics().density);
    }
}
