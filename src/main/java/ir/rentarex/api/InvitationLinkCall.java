/*
 * Starts the invitation-link request for a phone number. The outcome goes to the RequestBuilder
 * passed to ResultCallback.
 */
package ir.rentarex.api;

import com.zalsavik.vas3gapi.Vas3gApiServices;
import com.zalsavik.vas3gapi.entity.Result;

import ir.bravito.sanseakhar.MyApplication;
import ir.rentarex.RequestBuilder;

public class InvitationLinkCall extends ResultCallback {
    public InvitationLinkCall(RequestBuilder<Result> builder) {
        super(builder);
    }

    /**
     * A thrown start leaves the builder not in flight and reaches its handlers as a failure.
     */
    public void fetch(String phoneNumber) {
        try {
            Vas3gApiServices.getInvitationLinkAsync(MyApplication.getInstance(), phoneNumber, this);
            // The builder is marked in flight only after the start has returned, so a start that
            // throws never leaves it marked.
            builder.markInFlight();
        } catch (Exception e) {
            builder.handleError(e);
        }
    }
}
