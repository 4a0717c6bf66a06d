/*
 * Starts an invite-code check through Vas3gApiServices with this object as the callback, and
 * passes each outcome to the RequestBuilder's handleResponse or handleError, which handle
 * delivery. The builder never receives a Call here, so cancel() on it only sets its cancelled flag
 * and suppresses delivery; it does not stop the underlying request.
 */
package ir.rentarex.api;

import com.zalsavik.vas3gapi.Vas3gApiServices;
import com.zalsavik.vas3gapi.callback.CheckInviteCallback;
import com.zalsavik.vas3gapi.entity.CheckInvite;

import retrofit2.Call;
import retrofit2.Response;

import ir.bravito.sanseakhar.MyApplication;
import ir.rentarex.RequestBuilder;

public class CheckInviteCall implements CheckInviteCallback {

    final RequestBuilder<CheckInvite> builder;

    public CheckInviteCall(RequestBuilder<CheckInvite> builder) {
        this.builder = builder;
    }

    /**
     * If starting the call throws, markInFlight is skipped and the builder reports the exception
     * as a failure.
     */
    public void checkInvite(String inviteCode) {
        try {
            Vas3gApiServices.checkInviteAsync(MyApplication.getInstance(), inviteCode, this);
            builder.markInFlight();
        } catch (Exception e) {
            builder.handleError(e);
        }
    }

    @Override
    public void onResponse(Call<CheckInvite> call, Response<CheckInvite> response) {
        // An error status arrives here as a response, not through onFailure, and handleResponse
        // reports it as a RuntimeException.
        builder.handleResponse(response);
    }

    @Override
    public void onFailure(Call<CheckInvite> call, Throwable t) {
        builder.handleError(t);
    }
}
