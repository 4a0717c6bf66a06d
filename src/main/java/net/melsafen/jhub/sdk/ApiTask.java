/*
 * Runs a web service call off the main thread by way of SdkAsyncTask. Subclasses implement the
 * typed doInBackground, and its Result extends SonSuccess.
 */
package net.melsafen.jhub.sdk;

import net.melsafen.jhub.json.SonSuccess;

/**
 * A web service call run off the main thread; its answer goes to onSuccess or onError.
 */
public abstract class ApiTask<Params, Progress, Result extends SonSuccess> extends
        SdkAsyncTask<Params, Progress, Result> {

    @Override
    protected final Object doInBackground(Object[] params) {
        // Forwards to the typed overload with an empty array; the params passed in are never used.
        return doInBackground(new Void[0]);
    }

    protected abstract Result doInBackground(Void... params);
}
