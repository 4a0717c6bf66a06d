package ir.bravito.charlo.vas3g;

import android.widget.Toast;

import com.zalsavik.vas3gapi.a.f_2;
import com.zalsavik.vas3gapi.c_2;
import com.zalsavik.vas3gapi.entity.ParticipantActivation;
import com.zalsavik.vas3gapi.entity.Result;
import com.zalsavik.vas3gapi.entity.Vas3gService;

import e.l;

import ir.bravito.charlo.activity.LoginActivity2;
import ir.bravito.charlo.util.CharloCallback;
import ir.bravito.charlo.util.CharloHelper;

/**
 * Charlo authentication implementation
 */
public class AuthPresenter implements CharloCallback {
    protected LoginActivity2 activity;
    /**
     * Type of the pending result: 1 authenticate, 2 activate, 3 sign out.
     */
    protected int pendingType = 1;
    /**
     * This holds either a response, whose kind is given by pendingType, or a Throwable from
     * onFailure.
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
            // The activity is used as the context, so onAttach must have run first.
            c_2.a(activity, token, new f_2() {
                @Override
                public void a(e.b_2<Vas3gService> call, l<Vas3gService> response) {
                    if (response != null && response.c() != null) {
                        Vas3gService data = response.c();
                        onAuthenticated(data);
                    } else {
                        // A null response or body is passed to the failure callback, so the
                        // activity sees it like a network error.
                        a(call, new NullPointerException("Null response"));
                    }
                }

                @Override
                public void a(e.b_2<Vas3gService> call, Throwable t) {
                    onFailure(t);
                }
            });
        } catch (com.zalsavik.vas3gapi.b.a_2 exception) {
            // The library exception becomes a RuntimeException thrown to the caller.
            throwMissingToken();
        }
    }

    protected void onAuthenticated(Vas3gService service) {
        if (activity == null || activity.isFinishing()) {
            // Activity is destroyed or is destroying, cache the result and notify once resumed
            pendingType = 1;
            // Only one result is cached, and a later one overwrites it.
            pendingResult = service;

        } else {
            CharloHelper.logDebug("Not authenticated");
            activity.onAuthenticateResult(service.isAuthenticated());
        }
    }

    @Override
    public void onLogin(String phone, String token) {
        try {
            c_2.a(activity, phone, token, new com.zalsavik.vas3gapi.a.c_2() {
                @Override
                public void a(e.b_2<ParticipantActivation> call, l<ParticipantActivation> response) {
                    if (response != null && response.c() != null) {
                        ParticipantActivation data = response.c();
                        onActivated(data);
                    } else {
                        a(call, new NullPointerException("Null response"));
                    }
                }

                @Override
                public void a(e.b_2<ParticipantActivation> call, Throwable t) {
                    onFailure(t);
                }
            });
        } catch (com.zalsavik.vas3gapi.b.a_2 exception) {
            throwMissingToken();
        }
    }

    protected void onActivated(ParticipantActivation participantActivation) {

        if (activity == null || activity.isFinishing()) {
            // Activity is destroyed or is destroying, cache the result and notify once resumed
            pendingType = 2;
            pendingResult = participantActivation;

        } else {
            // An unsuccessful result first shows the server message and calls
            // onRequestFailed(null). LoginActivity2 does not read that argument.
            notifyResponseError(participantActivation);

            activity.onActivateResult(participantActivation.isSuccess());
        }
    }

    @Override
    public void onPhoneSubmitted(String token) {
        try {
            c_2.b(activity, token, new f_2() {
                @Override
                public void a(e.b_2<Vas3gService> call, l<Vas3gService> response) {
                    if (response != null && response.c() != null) {
                        Vas3gService data = response.c();
                        onSignedOut(data);
                    } else {
                        a(call, new NullPointerException("Null response"));
                    }
                }

                @Override
                public void a(e.b_2<Vas3gService> call, Throwable t) {
                    onFailure(t);
                }
            });
        } catch (com.zalsavik.vas3gapi.b.a_2 exception) {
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
        throw new RuntimeException("Vas3g token is not available in AndroidManifest.xml");
    }

    /**
     * Show the message of an unsuccessful result and report the failure to the activity.
     *
     * @param result
     */
    protected void notifyResponseError(Result result) {
        if (!result.isSuccess() && activity != null && !activity.isFinishing()) {
            CharloHelper.logDebug("Response unsuccessful. Message: " + result.getMessage());

            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
            activity.onRequestFailed(null);
        }
    }

    @Override
    public void onFinish() {

        // A Throwable is delivered whatever pendingType is, since onFailure does not set the type.
        if (pendingResult != null) {
            if (pendingResult instanceof Throwable) {
                onFailure((Throwable) pendingResult);

            } else if (pendingType == 1) {
                // If the activity is still finishing, onAuthenticated caches the result again.
                onAuthenticated((Vas3gService) pendingResult);

            } else if (pendingType == 2) {
                onActivated((ParticipantActivation) pendingResult);

            } else if (pendingType == 3) {
                onSignedOut((Vas3gService) pendingResult);
            }
        }
    }
}
