/*
 * Base for Vas3gApiServices calls that return a Result. Subclasses start the request with this
 * object as the callback, and both outcomes go straight to the builder's handleResponse or
 * handleError.
 */
package ir.rentarex.api;

import com.zalsavik.vas3gapi.callback.MessageCallback;
import com.zalsavik.vas3gapi.entity.Result;

import retrofit2.Call;
import retrofit2.Response;

import ir.rentarex.RequestBuilder;

public abstract class ResultCallback implements MessageCallback {
    final RequestBuilder<Result> builder;

    public ResultCallback(RequestBuilder<Result> builder) {
        this.builder = builder;
    }

    @Override
    public void onResponse(Call<Result> call, Response<Result> response) {
        builder.handleResponse(response);
    }

    @Override
    public void onFailure(Call<Result> call, Throwable t) {
        builder.handleError(t);
    }
}
