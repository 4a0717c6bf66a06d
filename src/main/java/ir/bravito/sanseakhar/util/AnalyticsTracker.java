/*
 * Sends one screen report per call to three analytics services, creating the Piwik tracker on
 * first use and reusing it.
 */
package ir.bravito.sanseakhar.util;

import com.google.android.gms.analytics.Tracker;

import ir.bravito.sanseakhar.MyApplication;

public class AnalyticsTracker {

    /**
     * Cache for getPiwikTracker. Inside trackEvent, the local name tracker shadows it with the
     * Google Analytics tracker.
     */
    private static org.piwik.sdk.Tracker tracker;

    /**
     * Reports the given screen name to Google Analytics, Amaroid and Piwik.
     */
    public static void trackEvent(String name) {

        Tracker tracker = MyApplication.getTracker();
        // Without a Google Analytics tracker from MyApplication, none of the three services gets
        // the report.
        if (tracker != null) {

            // Google Analytics screen view
            tracker.setScreenName(name);
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

            // amaroid tracker
            net.melsafen.amaroidsdk.AmaroidTracker.getInstance().trackScreen(MyApplication.getInstance(), name);

            //piwik tracker
            org.piwik.sdk.Tracker piwikTracker = getPiwikTracker();
            // The screen path prefixes a slash, so "About Screen" becomes "/About Screen". An
            // event with value 1 follows under the same name.
            org.piwik.sdk.extra.TrackHelper.track().screen("/" + name).title(name).with(piwikTracker);
            org.piwik.sdk.extra.TrackHelper.track().event(name, "event").name("e1").value(1f).with(piwikTracker);

            // Cleared so later hits on the shared tracker do not carry this screen name.
            tracker.setScreenName(null);
        }
    }

    /**
     * Provides the static instance of the Piwik tracker.
     */
    public static org.piwik.sdk.Tracker getPiwikTracker() {

        if (tracker == null) {
            tracker = org.piwik.sdk.Piwik.getInstance(MyApplication.getInstance()).newTracker(new org.piwik.sdk.TrackerConfig("http://stats.example/piwik/piwik.php", 18, "e1"));
        }

        return tracker;
    }
}
