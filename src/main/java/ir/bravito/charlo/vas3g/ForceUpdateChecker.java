/*
 * Asks Vas3gApiServices asynchronously about a forced update for the "android" platform. When the
 * response has a body that is successful, reports a version code above the installed one and is
 * marked forced, the client's startWithError is called with the server's notification message and
 * url. Every other outcome, including request failures and a Vas3gException, ends quietly without
 * calling the client.
 */
package ir.bravito.charlo.vas3g;

import android.content.Context;

import com.zalsavik.vas3gapi.Vas3gApiServices;
import com.zalsavik.vas3gapi.callback.ForceUpdateCallback;
import com.zalsavik.vas3gapi.entity.ApplicationForceUpdate;
import com.zalsavik.vas3gapi.exception.Vas3gException;

import retrofit2.Call;
import retrofit2.Response;

import ir.bravito.charlo.CharloClient;
import ir.bravito.charlo.util.CharloHelper;

/**
 * Force update check for charlo
 */

public class ForceUpdateChecker {

    /**
     * Returns at once; any effect happens later in the callback.
     */
    public static void checkForceUpdate(final CharloClient client) {
        try {
            CharloHelper.logDebug("Checking force update");
            final Context context = client.getContext();
            Vas3gApiServices.isForceUpdateAsync(context, "android", new ForceUpdateCallback() {
                @Override
                public void onResponse(Call<ApplicationForceUpdate> call, Response<ApplicationForceUpdate> response) {
                    ApplicationForceUpdate applicationForceUpdate = response.body();
                    if (applicationForceUpdate != null) {
                        int currentVersionCode = CharloHelper.getVersionCode(context);
                        // Example: server version 12, installed 10, success and force true, so the
                        // update screen is started. With force false, or with both versions at 10,
                        // nothing happens.
                        if (applicationForceUpdate.isSuccess() && applicationForceUpdate.getVersionCode() > currentVersionCode) {
                            if (applicationForceUpdate.isForce()) {
                                client.startWithError(applicationForceUpdate.getNotificationMessage(), applicationForceUpdate.getUrl());
                            }
                        }
                    }
                }

                // Failures are ignored, so startWithError is not called.
                @Override
                public void onFailure(Call<ApplicationForceUpdate> call, Throwable t) {

                }
            });
        } catch (Vas3gException exception) {
            // Nothing
        }
    }
}
