package ir.bravito.sanseakhar.util;

import com.google.android.gms.analytics.i;

import ir.bravito.sanseakhar.MyApplication;

public class AnalyticsTracker {

    private static org.piwik.sdk.e_2 tracker;

    /**
     * Reports the given screen name to Google Analytics, Amaroid and Piwik.
     */
    public static void trackEvent(String name) {

        // Nothing is reported to any of the three trackers when MyApplication.getTracker() returns
        // null.
        i tracker = MyApplication.getTracker();
        if (tracker != null) {

            // Google Analytics screen view
            tracker.a(name);
            tracker.a(new com.google.android.gms.analytics.f_2.c_2().a());

            // amaroid tracker
            net.melsafen.amaroidsdk.a_2.a().a(MyApplication.getInstance(), name);

            //piwik tracker
            org.piwik.sdk.e_2 piwikTracker = getTracker();
            ((org.piwik.sdk.extra.c_2.a_2) org.piwik.sdk.extra.c_2.a().a("/" + name).a(name)).a(piwikTracker);
            ((org.piwik.sdk.extra.c_2.a_2) org.piwik.sdk.extra.c_2.a().a(name, "event").a("e1").a(1f)).a(piwikTracker);

            tracker.a((String) null);
        }
    }

    /**
     * Provides the static instance of the Piwik tracker.
     */
    public static org.piwik.sdk.e_2 getTracker() {

        // The first call creates the Piwik tracker, and every later call returns that same
        // instance.
        if (tracker == null) {
            tracker = org.piwik.sdk.b_2.a(MyApplication.getInstance()).a(new org.piwik.sdk.f_2("http://stats.example/piwik/piwik.php", 18, "e1"));
        }

        return tracker;
    }
}
