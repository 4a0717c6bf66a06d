/*
 * Reads and writes the purchase token and the phone under fixed keys in one private preferences
 * file; both getters return null until a value has been set.
 */
package ir.bravito.charlo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The purchase token and phone of the subscription, kept in shared preferences.
 */
public class SessionStore {
    private final SharedPreferences prefs;

    private SessionStore(Context context) {
        // Using the application context means a store never holds on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("charlo_session", Context.MODE_PRIVATE);
    }

    /**
     * Every store reads and writes the same preferences, so a new one per call is as good as one.
     */
    public static SessionStore getInstance(Context context) {
        return new SessionStore(context);
    }

    public String getPhone() {
        return prefs.getString("phone", null);
    }

    public void setPhone(String phone) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        prefs.edit().putString("phone", phone).apply();
    }

    public String getPurchaseToken() {
        return prefs.getString("purchaseToken", null);
    }

    public void setPurchaseToken(String token) {
        prefs.edit().putString("purchaseToken", token).apply();
    }
}
