package ir.bravito.charlo.vas3g;

import android.content.Context;

import com.zalsavik.vas3gapi.c_2;
import com.zalsavik.vas3gapi.entity.ApplicationForceUpdate;

import e.l;

import ir.bravito.charlo.CharloClient;
import ir.bravito.charlo.util.CharloHelper;

/**
 * Force update check for charlo
 */

public class ForceUpdateChecker {

    /**
     * The check is asynchronous. The library exception is ignored, so a failed setup means no
     * check at all.
     */
    public static void checkForceUpdate(final CharloClient client) {
        try {
            CharloHelper.logDebug("Checking force update");
            final Context context = client.getContext();
            c_2.a(context, "android", new com.zalsavik.vas3gapi.a.a_2() {
                @Override
                public void a(e.b_2<ApplicationForceUpdate> call, l<ApplicationForceUpdate> response) {
                    ApplicationForceUpdate applicationForceUpdate = response.c();
                    if (applicationForceUpdate != null) {
                        int currentVersionCode = CharloHelper.getVersionCode(context);
                        // Only a successful response with a higher version code counts. For
                        // example, 12 against an installed 11 qualifies, but 11 against 11 does
                        // not.
                        if (applicationForceUpdate.isSuccess() && applicationForceUpdate.getVersionCode() > currentVersionCode) {
                            // Updates that are not forced are ignored.
                            if (applicationForceUpdate.isForce()) {
                                client.startWithError(applicationForceUpdate.getNotificationMessage(), applicationForceUpdate.getUrl());
                            }
                        }
                    }
                }

                // Network failures are ignored, and the app continues without an update prompt.
                @Override
                public void a(e.b_2<ApplicationForceUpdate> call, Throwable t) {

                }
            });
        } catch (com.zalsavik.vas3gapi.b.a_2 exception) {
            // Nothing
        }
    }
}
