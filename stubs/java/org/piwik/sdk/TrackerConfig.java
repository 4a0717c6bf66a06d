/*
 * Stand-in for Piwik's tracker configuration: the server URL, site id and tracker name.
 */
package org.piwik.sdk;

public class TrackerConfig {
    public final String apiUrl;
    public final int siteId;
    public final String trackerName;

    public TrackerConfig(String apiUrl, int siteId, String trackerName) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
        this.trackerName = trackerName;
    }
}
