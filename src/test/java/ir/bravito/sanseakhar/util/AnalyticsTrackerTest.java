/*
 * Checks that one trackEvent call reaches three trackers: a screenview hit on the application
 * tracker, the screen name on AmaroidTracker, and two Piwik entries, a screen view followed by an
 * event.
 */
package ir.bravito.sanseakhar.util;

import ir.bravito.sanseakhar.MyApplication;

import net.melsafen.amaroidsdk.AmaroidTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    /**
     * Returns the most recent entry; an empty list throws.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void trackEventReportsTheScreenToThreeTrackers() {
        AnalyticsTracker.trackEvent("My Videos Screen");

        Map<String, String> hit = last(MyApplication.getTracker().sent);
        assertEquals("screenview", hit.get("&t"));
        assertEquals("My Videos Screen", hit.get("&cd"));

        assertEquals("My Videos Screen", last(AmaroidTracker.getInstance().screens));

        List<Map<String, String>> piwik = AnalyticsTracker.getPiwikTracker().tracked;
        // The screen entry is second to last because the event is recorded after it. Its url is
        // the name with a leading slash.
        Map<String, String> screen = piwik.get(piwik.size() - 2);
        assertEquals("/My Videos Screen", screen.get("url"));
        assertEquals("My Videos Screen", screen.get("action_name"));
        Map<String, String> event = last(piwik);
        // The event uses the screen name as its category, with a fixed action and name.
        assertEquals("My Videos Screen", event.get("e_c"));
        assertEquals("event", event.get("e_a"));
        assertEquals("e1", event.get("e_n"));
    }
}
