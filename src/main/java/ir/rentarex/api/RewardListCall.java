/*
 * Fetches the reward list through Vas3gApiServices with this object as the callback and passes
 * both outcomes to the RequestBuilder. handleResponse turns empty or non-2xx responses into
 * RuntimeExceptions, so a 401 here reaches the handlers as an ordinary error instead of starting
 * the logout path.
 */
package ir.rentarex.api;

import com.zalsavik.vas3gapi.Vas3gApiServices;
import com.zalsavik.vas3gapi.callback.RewardListCallback;
import com.zalsavik.vas3gapi.entity.RewardList;

import retrofit2.Call;
import retrofit2.Response;

import ir.bravito.sanseakhar.MyApplication;
import ir.rentarex.RequestBuilder;

public class RewardListCall implements RewardListCallback {

    final RequestBuilder<RewardList> builder;

    public RewardListCall(RequestBuilder<RewardList> builder) {
        this.builder = builder;
    }

    /**
     * markInFlight runs only after the start call returns; an exception leaves the builder idle
     * and is reported as a failure.
     */
    public void fetch() {
        try {
            Vas3gApiServices.getRewardListAsync(MyApplication.getInstance(), this);
            builder.markInFlight();
        } catch (Exception e) {
            builder.handleError(e);
        }
    }

    @Override
    public void onResponse(Call<RewardList> call, Response<RewardList> response) {
        // Success, empty body and error status are all sorted out inside handleResponse.
        builder.handleResponse(response);
    }

    @Override
    public void onFailure(Call<RewardList> call, Throwable t) {
        builder.handleError(t);
    }
}
