/*
 * Static helpers for the login flow: checking and launching the login activity class, logging
 * debug lines under one tag, and reading the installed version code.
 */
package ir.bravito.charlo.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import ir.bravito.charlo.activity.LoginActivity2;

/**
 * Small helpers of the login flow.
 */
public class CharloHelper {

    private static final String TAG = "Charlo";

    /**
     * The login class must be the app's LoginActivity2, since CharloClient starts it.
     */
    public static void checkLoginClass(Class activityClass) {
        // isAssignableFrom accepts LoginActivity2 itself or any subclass, such as an app's own
        // login screen; null is rejected before anything is called on it.
        if (activityClass == null || !LoginActivity2.class.isAssignableFrom(activityClass)) {
            throw new IllegalArgumentException("Please provide your login activity class to CharloClient");
        }
    }

    /**
     * Opens the login on a task of its own, clearing the screens behind it.
     */
    public static Intent createLoginIntent(Context context, Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        // NEW_TASK lets a non-activity context, like the application, start the activity;
        // CLEAR_TASK works only together with NEW_TASK and empties the task first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    /**
     * The installed version code, or 0 when the package can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // versionCode is the int field of PackageInfo, read for this app's own package name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
