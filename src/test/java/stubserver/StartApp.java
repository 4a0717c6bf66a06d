/*
 * Follows the app's launch chain under Robolectric and prints the screen it settles on. The
 * billing service binding is registered first, so that screens which bind the billing service
 * connect to a real binder. Then the launcher intent is opened. As long as the current screen is
 * finishing and has started another activity, that one is opened in turn. Finally the visible text
 * of the last screen is printed by walking its view tree.
 */
package stubserver;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.bravito.charlo.util.IabHelper;

import net.melsafen.jhub.billing.InAppBillingService2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app here: the stand-in server, then MyApplication and the launcher under Robolectric
 * pointed at it, and prints what the first screen shows. Not a test of the suite: run it with
 * mvn -q -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server at " + TestServer.get().baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The system binds the billing service that the manifest declares; Robolectric is told of it.
        Intent bind = new Intent(IabHelper.BIND_ACTION).setPackage(app.getPackageName());
        // Robolectric binds no service by itself, so the binder comes from a service instance
        // built and created here, and any later bindService with this intent receives it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, InAppBillingService2.class),
                Robolectric.buildService(InAppBillingService2.class).create().get().onBind(bind));
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The printed name is the superclass of the running application class.
        System.out.println(app.getClass().getSuperclass().getSimpleName() + " starts " + next.getComponent().getShortClassName());
        Activity screen = open(next);
        // getNextStartedActivity drains Robolectric's queue of started intents, so each redirect
        // is followed once; the loop stops at the first screen that stays open, or when a
        // finishing screen started nothing.
        while (screen.isFinishing() && (next = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println(screen.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());
            screen = open(next);
        }
        System.out.println(screen.getClass().getSimpleName() + " shows:");
        print(screen.getWindow().getDecorView());
    }

    private static Activity open(Intent intent) throws Exception {
        // The activity class is loaded from the intent's component name; asSubclass throws if that
        // class is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // No condition is awaited here: 100 rounds of idling with a 20 ms sleep give background
        // work about two seconds to post its results to the main looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is hidden, so the whole hidden subtree
        // is skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too, so their labels print; views with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
