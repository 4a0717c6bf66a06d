package ir.bravito.sanseakhar;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ir.bravito.charlo.CharloClient;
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
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Created on first use with the app's tracking id.
     */
    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(instance).newTracker(instance.getString(R.string.ga_trackingId));
        }
        return tracker;
    }

    /**
     * Created on first use. Until the app's login activity and its Charkhooneh modes exist, it
     * opens a plain activity with no modes.
     */
    public static synchronized CharloClient getCharloClient() {
        if (charloClient == null) {
            charloClient = new CharloClient(instance, Activity.class, new String[0]);
        }
        return charloClient;
    }
}
