/*
 * Routes an AsyncTask result to onSuccess or onError based on its error code; a null or zero code
 * counts as success, and any other code as an error.
 */
package net.melsafen.jhub.sdk;

import android.os.AsyncTask;

import net.melsafen.jhub.json.SonSuccess;

public abstract class SdkAsyncTask<Params, Progress, Result extends SonSuccess> extends
        AsyncTask {

    @Override
    protected void onPostExecute(Object result) {
        // The superclass is raw, so the result arrives as Object. A non-SonSuccess value throws
        // ClassCastException here, and a null one fails at getErrorCode.
        dispatchResult((Result) result);
    }

    protected final void dispatchResult(Result result) {
        super.onPostExecute(result);
        if (result.getErrorCode() == null || result.getErrorCode() == 0) {
            onSuccess(result);
        } else {
            onError(result);
        }
    }

    abstract protected void onSuccess(Result result);

    abstract protected void onError(Result result);

}
