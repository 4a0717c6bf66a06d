/*
 * Starts a login activity from the application context, using intents built by CharloHelper, and
 * can add a state extra for sign-out or an error message. A static flag makes only the first
 * instance in the process call JHubApplication.initialize; later instances skip it. The int
 * constructor turns a string-array resource into the array and then calls the main constructor.
 */
package ir.bravito.charlo;

import android.content.Context;
import android.content.Intent;

import ir.bravito.charlo.util.CharloHelper;

import net.melsafen.jhub.JHubApplication;

public class CharloClient {

    private final Context context;
    private final Class activityClass;
    /**
     * Shared by all instances. It is set only after initialize returns, so if initialize throws,
     * the flag stays false and the next constructor tries again.
     */
    private static boolean initialized = false;

    public CharloClient(Context context, Class activityClass, String[] charkhunehMode) {
        // Keeps the application context instead of the passed one, so the client does not hold on
        // to an activity.
        this.context = context.getApplicationContext();
        this.activityClass = activityClass;

        CharloHelper.checkLoginClass(activityClass);

        if (!initialized) {
            JHubApplication.initialize(context, charkhunehMode);
            initialized = true;
        }
    }

    public CharloClient(Context context, Class activityClass, int charkhunehModeArray) {
        this(context, activityClass, context.getResources().getStringArray(charkhunehModeArray));
    }

    public void start() {
        Intent intent = CharloHelper.createLoginIntent(context, activityClass);
        context.startActivity(intent);
    }

    public void startSignOut() {
        Intent intent = CharloHelper.createLoginIntent(context, activityClass);
        // The only difference from start() is this state extra.
        intent.putExtra("state", 3);
        context.startActivity(intent);
    }

    public void startWithError(String message, String url) {
        Intent intent = CharloHelper.createLoginIntent(context, activityClass);
        intent.putExtra("state", 4);
        intent.putExtra("message", message);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public Context getContext() {
        return context;
    }
}
