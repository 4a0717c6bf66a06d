/*
 * Holds the SDK's static state. initialize stores the application context, picks up the host app's
 * icon, parses the key=value modes into a config map and loads the signing key through
 * RequestSigner. Everything else reads these statics, so initialize must run before getConfig, the
 * context accessors, currentMarketVersion or RequestSigner are used.
 */
package net.melsafen.jhub;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.security.interfaces.RSAPrivateKey;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's process-wide state, set once by initialize from the host app: its context, its
 * settings and this install's request signing key.
 */
public class JHubApplication {

    public static final String TAG = "JHub";
    /**
     * The log tag for SDK messages; RequestSigner logs under it. It starts as TAG and can be
     * changed.
     */
    public static String logTag = TAG;

    /** Lets InAppBillingService2 bind even when the store app is installed. */
    public static boolean allowInternalSdk = false;

    /** The host app's icon for the purchase screen; null hides it. */
    public static Integer icon;

    /** This install's key for the request "sign" header; RequestSigner loads or makes it. */
    public static RSAPrivateKey signingKey;

    private static Context context;
    /**
     * Filled only by initialize and read through getConfig. A key that was never given reads as
     * null.
     */
    private static final Map<String, String> config = new HashMap<String, String>();

    /**
     * Each mode is a "key=value" setting read back by getConfig, e.g. "bg.color=#ffffff"; the
     * screens read the keys bg.color, title.bg.color, first.color, text.color, gray.text.color and
     * notice.bg.color.
     */
    public static void initialize(Context context, String[] modes) {
        // Keeps the application context rather than the caller's, so this static field does not
        // hold an activity alive.
        JHubApplication.context = context.getApplicationContext();
        int appIcon = context.getApplicationInfo().icon;
        // An icon id of 0 means the app has no icon, so it maps to null and the icon is hidden.
        icon = appIcon != 0 ? appIcon : null;
        // Cleared first, so a second initialize replaces the earlier settings instead of merging
        // with them.
        config.clear();
        for (String mode : modes) {
            int eq = mode.indexOf('=');
            // Splits at the first '=' and trims both sides, so "a = b=c" stores a mapped to "b=c".
            // A mode with no '=', or one that starts with '=', is dropped.
            if (eq > 0) {
                config.put(mode.substring(0, eq).trim(), mode.substring(eq + 1).trim());
            }
        }
        // Runs last, because RequestSigner reads appContext for the device id.
        RequestSigner.refresh();
    }

    public static Context appContext() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public static Application getApplication() {
        return (Application) context;
    }

    public static String getConfig(String key) {
        return config.get(key);
    }

    /**
     * The version code of the installed store app, or null when it is not installed.
     */
    public static Integer currentMarketVersion() {
        try {
            // Asks for the package's versionCode with no flags. A missing package is reported as
            // null rather than as an error.
            return context.getPackageManager().getPackageInfo("net.melsafen.jhub.charkhune", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
