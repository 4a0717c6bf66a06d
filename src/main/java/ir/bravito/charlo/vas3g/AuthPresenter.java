/*
 * Connects LoginActivity2 to Vas3gApiServices. The activity's onError, onLogin and
 * onPhoneSubmitted calls start asynchronous authenticate, activate-by-phone and sign-out requests.
 * Each Retrofit callback sends a response body to onAuthenticated, onActivated or onSignedOut, and
 * sends a missing body or an error to onFailure. If the activity is detached or finishing when a
 * result arrives, the result is kept in pendingResult, with pendingType naming its kind, and
 * onFinish replays it; the activity calls onFinish from onResume. onAttach has to come before any
 * request because the activity is passed as the request context, and onCancel drops the reference
 * when the activity is destroyed.
 */
package ir.bravito.charlo.vas3g;

import android.widget.Toast;

import com.zalsavik.vas3gapi.Vas3gApiServices;
import com.zalsavik.vas3gapi.callback.ActivateCallback;
import com.zalsavik.vas3gapi.callback.ResultCallback;
import com.zalsavik.vas3gapi.entity.ParticipantActivation;
import com.zalsavik.vas3gapi.entity.Result;
import com.zalsavik.vas3gapi.entity.Vas3gService;
import com.zalsavik.vas3gapi.exception.Vas3gException;

import retrofit2.Call;
import retrofit2.Response;

import ir.bravito.charlo.activity.LoginActivity2;
import ir.bravito.charlo.util.CharloCallback;
import ir.bravito.charlo.util.CharloHelper;

/**
 * Charlo authentication implementation
 */
public class AuthPresenter implements CharloCallback {
    /**
     * Attached activity, set to null by onCancel; every result handler checks it, and isFinishing,
     * before calling back.
     */
    protected LoginActivity2 activity;
    /**
     * Type of the pending result: 1 authenticate, 2 activate, 3 sign out.
     */
    protected int pendingType = 1;
    /**
     * Holds at most one undelivered result: a Vas3gService, a ParticipantActivation or a
     * Throwable. A newer result overwrites an older one.
     */
    protected Object pendingResult;

    @Override
    public void onAttach(LoginActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity = null;
    }

    @Override
    public void onError(String token) {
        try {
            // The attached activity is the request Context; a Vas3gException thrown here becomes
            // an unchecked RuntimeException through throwMissingToken.
            Vas3gApiServices.authenticateAsync(activity, token, new ResultCallback() {
                @Override
                public void onResponse(Call<Vas3gService> call, Response<Vas3gService> response) {
                    // A response without a body goes through the same failure path as a network
                    // error, using a synthetic NullPointerException.
                    if (response != null && response.body() != null) {
                        Vas3gService data = response.body();
                        onAuthenticated(data);
                    } else {
                        onFailure(call, new NullPointerException("Null response"));
                    }
                }

                @Override
                public void onFailure(Call<Vas3gService> call, Throwable t) {
                    // The qualifier is needed because this callback's own onFailure hides the
                    // presenter's single-argument method of the same name.
                    AuthPresenter.this.onFailure(t);
                }
            });
        } catch (Vas3gException exception) {
            throwMissingToken();
        }
    }

    protected void onAuthenticated(Vas3gService service) {
        if (activity == null || activity.isFinishing()) {
            // Activity is destroyed or is destroying, cache the result and notify once resumed
            pendingType = 1;
            pendingResult = service;

        } else {
            CharloHelper.logDebug("Not authenticated");
            // Only isAuthenticated is passed on; false makes the activity start the purchase flow.
            activity.onAuthenticateResult(service.isAuthenticated());
        }
    }

    @Override
    public void onLogin(String phone, String token) {
        try {
            Vas3gApiServices.activateByPhoneAsync(activity, phone, token, new ActivateCallback() {
                @Override
                public void onResponse(Call<ParticipantActivation> call, Response<ParticipantActivation> response) {
                    if (response != null && response.body() != null) {
                        ParticipantActivation data = response.body();
                        onActivated(data);
                    } else {
                        onFailure(call, new NullPointerException("Null response"));
                    }
                }

                @Override
                public void onFailure(Call<ParticipantActivation> call, Throwable t) {
                    AuthPresenter.this.onFailure(t);
                }
            });
        } catch (Vas3gException exception) {
            throwMissingToken();
        }
    }

    protected void onActivated(ParticipantActivation participantActivation) {

        if (activity == null || activity.isFinishing()) {
            // Activity is destroyed or is destroying, cache the result and notify once resumed
            pendingType = 2;
            pendingResult = participantActivation;

        } else {
            // When isSuccess is false, the server message is shown and a failure is reported
            // first, and the false value is still passed on afterwards.
            notifyResponseError(participantActivation);

            activity.onActivateResult(participantActivation.isSuccess());
        }
    }

    @Override
    public void onPhoneSubmitted(String token) {
        try {
            Vas3gApiServices.signOutAsync(activity, token, new ResultCallback() {
                @Override
                public void onResponse(Call<Vas3gService> call, Response<Vas3gService> response) {
                    if (response != null && response.body() != null) {
                        Vas3gService data = response.body();
                        onSignedOut(data);
                    } else {
                        onFailure(call, new NullPointerException("Null response"));
                    }
                }

                @Override
                public void onFailure(Call<Vas3gService> call, Throwable t) {
                    AuthPresenter.this.onFailure(t);
                }
            });
        } catch (Vas3gException exception) {
            throwMissingToken();
        }
    }

    protected void onSignedOut(Vas3gService vas3gService) {
        if (activity == null || activity.isFinishing()) {
            // Activity is destroyed or is destroying, cache the result and notify once resumed
            pendingType = 3;
            pendingResult = vas3gService;

        } else {
            notifyResponseError(vas3gService);

            // On true, the activity clears the stored purchase token, shows a toast and finishes.
            activity.onSignoutResult(vas3gService.isSuccess());
        }
    }

    protected void onFailure(Throwable t) {
        CharloHelper.logDebug("Request failed. Message: " + t.getMessage());

        if (activity == null || activity.isFinishing()) {
            // Activity is destroyed or is destroying, cache the result and notify once resumed
            pendingResult = t;
        } else {
            activity.onRequestFailed(t);
        }
    }

    /**
     * Handle the case when the required token is missing
     */
    protected void throwMissingToken() {
        // Every Vas3gException from the three request calls ends up here, so the app crashes with
        // this message.
        throw new RuntimeException("Vas3g token is not available in AndroidManifest.xml");
    }

    /**
     * Show the message of an unsuccessful result and report the failure to the activity.
     *
     * @param result
     */
    protected void notifyResponseError(Result result) {
        // A successful result does nothing here. A failed one shows its message as a toast, and
        // onRequestFailed(null) then replaces the notice text with a general or connection error.
        if (!result.isSuccess() && activity != null && !activity.isFinishing()) {
            CharloHelper.logDebug("Response unsuccessful. Message: " + result.getMessage());

            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
            activity.onRequestFailed(null);
        }
    }

    @Override
    public void onFinish() {

        // A Throwable is delivered whatever pendingType is, since onFailure does not set the type.
        // The cache is emptied first, so each result is delivered once.
        Object result = pendingResult;
        pendingResult = null;
        // Example: a sign-out body arriving while the activity finishes is cached with pendingType
        // 3. Here the cache is cleared, then onSignedOut checks the activity again and caches the
        // body anew if it is still finishing.
        if (result != null) {
            if (result instanceof Throwable) {
                onFailure((Throwable) result);

            } else if (pendingType == 1) {
                onAuthenticated((Vas3gService) result);

            } else if (pendingType == 2) {
                onActivated((ParticipantActivation) result);

            } else if (pendingType == 3) {
                onSignedOut((Vas3gService) result);
            }
        }
    }
}
