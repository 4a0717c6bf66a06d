/*
 * Wraps Robolectric activity building for tests. open sets an activity up and remembers its
 * controller. close runs pause, stop and destroy on every remembered controller and then forgets
 * them all. idle and click are static helpers that drain the main looper, the latter after tapping
 * a view.
 */
package ir.bravito.sanseakhar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The screens a test opens, stopped at its end so none hears the next test's events and answers. */
public class Screens {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    public void close() {
        for (ActivityController<?> screen : opened) {
            // Follows the lifecycle order; because the list is cleared afterwards, each controller
            // is closed only once.
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks, then lets the click debounce reset. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}
