/*
 * Stand-in for the Piwik tracker: records the query parameters of each hit in tracked and sends
 * nothing.
 */
package org.piwik.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final TrackerConfig config;
    public final List<Map<String, String>> tracked = new ArrayList<>();

    Tracker(TrackerConfig config) {
        this.config = config;
    }

    /**
     * Piwik's own track takes a TrackMe, not a plain map.
     */
    public void track(Map<String, String> hit) {
        tracked.add(hit);
    }
}
