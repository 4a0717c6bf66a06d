/*
 * Stand-in for Piwik's TrackHelper: builds screen and event hits with Piwik's parameter names and
 * hands them to a Tracker.
 */
package org.piwik.sdk.extra;

import org.piwik.sdk.Tracker;

import java.util.HashMap;
import java.util.Map;

public class TrackHelper {

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(category, action);
    }

    public static abstract class BaseEvent {
        final Map<String, String> params = new HashMap<>();

        public void with(Tracker tracker) {
            tracker.track(params);
        }
    }

    public static class Screen extends BaseEvent {
        Screen(String path) {
            params.put("url", path);
        }

        public Screen title(String title) {
            params.put("action_name", title);
            return this;
        }
    }

    public static class EventBuilder extends BaseEvent {
        EventBuilder(String category, String action) {
            params.put("e_c", category);
            params.put("e_a", action);
        }

        public EventBuilder name(String name) {
            params.put("e_n", name);
            return this;
        }

        /**
         * A null value is recorded as the text "null" here, whereas Piwik's EventBuilder leaves
         * e_v out.
         */
        public EventBuilder value(Float value) {
            params.put("e_v", String.valueOf(value));
            return this;
        }
    }
}
