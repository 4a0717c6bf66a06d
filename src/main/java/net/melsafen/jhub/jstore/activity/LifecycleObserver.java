/*
 * A broadcast receiver that the screen registers while it is resumed and unregisters when it is
 * not. When the network reports a connection, it calls the listener's retry.
 */
package net.melsafen.jhub.jstore.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Watches the network while its screen is resumed and asks the screen to retry when a connection
 * comes back.
 */
public class LifecycleObserver extends BroadcastReceiver {

    private final ActivityRetryListener listener;

    public LifecycleObserver(ActivityRetryListener listener) {
        this.listener = listener;
    }

    /**
     * Subscribes to connectivity changes. Android answers at once with the last sticky broadcast,
     * which onReceive ignores.
     */
    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Must follow a matching register; Android throws if the receiver is not registered.
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast sent on registering tells nothing new.
        if (!isInitialStickyBroadcast() && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            // Reached only for a new broadcast that does not report "no connectivity".
            listener.retry();
        }
    }
}
