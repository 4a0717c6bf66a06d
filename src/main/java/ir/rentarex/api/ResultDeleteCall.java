package ir.rentarex.api;

import com.zalsavik.vas3gapi.Vas3gApiServices;
import com.zalsavik.vas3gapi.entity.Result;

import ir.bravito.sanseakhar.MyApplication;
import ir.rentarex.RequestBuilder;

public class ResultDeleteCall extends ResultCallback {
    public ResultDeleteCall(RequestBuilder<Result> builder) {
        super(builder);
    }

    /**
     * A thrown start leaves the builder not in flight and reaches its handlers as a failure.
     */
    public void delete(String game) {
        try {
            Vas3gApiServices.getInvitationLinkAsync(MyApplication.getInstance(), game, this);
            builder.markInFlight();
        } catch (Exception e) {
            builder.handleError(e);
        }
    }
}
