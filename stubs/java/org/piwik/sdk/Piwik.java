/*
 * Stand-in for the Piwik SDK (not served): makes trackers that record what they are sent.
 */
package org.piwik.sdk;

import android.content.Context;

public class Piwik {
    private static Piwik instance;

    /**
     * The context goes unused here, whereas Piwik keeps it for its trackers.
     */
    public static synchronized Piwik getInstance(Context context) {
        if (instance == null) {
            instance = new Piwik();
        }
        return instance;
    }

    public Tracker newTracker(TrackerConfig config) {
        return new Tracker(config);
    }
}
