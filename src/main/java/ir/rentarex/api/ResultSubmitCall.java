package ir.rentarex.api;

import com.zalsavik.vas3gapi.Vas3gApiServices;
import com.zalsavik.vas3gapi.entity.Result;

import ir.bravito.sanseakhar.MyApplication;
import ir.rentarex.RequestBuilder;

public class ResultSubmitCall extends ResultCallback {

    public ResultSubmitCall(RequestBuilder<Result> builder) {
        super(builder);
    }

    /**
     * A thrown start leaves the builder not in flight and is reported as a failure. Outcomes
     * arrive through ResultCallback.
     */
    public void submit(String phoneNumber, String rewardCode) {
        try {
            Vas3gApiServices.claimRewardAsync(MyApplication.getInstance(), phoneNumber, rewardCode, this);
            builder.markInFlight();
        } catch (Exception e) {
            builder.handleError(e);
        }
    }

}
