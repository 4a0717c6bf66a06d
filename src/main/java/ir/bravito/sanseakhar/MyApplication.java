/*
 * Created before any activity, it stores itself in a static field, builds the CharloClient with
 * the app's login activity and mode array, and runs the force-update check with that client.
 * Static getters give the rest of the app those objects, plus an analytics tracker made on first
 * use.
 */
package ir.bravito.sanseakhar;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ir.bravito.charlo.CharloClient;
import ir.bravito.charlo.vas3g.ForceUpdateChecker;
import ir.bravito.sanseakhar.activity.LoginActivity;
import ir.bravito.sanseakhar.namayesh.R;

/**
 * The app: holds its one instance, the Google Analytics tracker and the login client.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private static Tracker tracker;
    private static CharloClient charloClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, because getTracker and other static callers read instance.
        instance = this;
        charloClient = new CharloClient(this, LoginActivity.class, R.array.charkhooneh_mode);
        ForceUpdateChecker.checkForceUpdate(charloClient);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Created on first use with the app's tracking id.
     */
    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            // The method is synchronized, so two threads asking at once still create only one
            // tracker.
            tracker = GoogleAnalytics.getInstance(instance).newTracker(instance.getString(R.string.ga_trackingId));
        }
        return tracker;
    }

    /**
     * The login client, made with the app's login activity and its Charkhooneh modes.
     */
    public static CharloClient getCharloClient() {
        return charloClient;
    }
}
