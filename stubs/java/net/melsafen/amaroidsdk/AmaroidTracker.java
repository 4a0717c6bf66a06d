/*
 * Stand-in for the maker's own analytics SDK (not to be had): records the screens it is told of
 * and sends nothing. Its class and method names are chosen here from the one call the app makes.
 */
package net.melsafen.amaroidsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AmaroidTracker {
    private static AmaroidTracker instance;

    public final List<String> screens = new ArrayList<>();

    public static synchronized AmaroidTracker getInstance() {
        if (instance == null) {
            instance = new AmaroidTracker();
        }
        return instance;
    }

    public void trackScreen(Context context, String screenName) {
        screens.add(screenName);
    }
}
