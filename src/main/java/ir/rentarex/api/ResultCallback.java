package ir.rentarex.api;

import com.zalsavik.vas3gapi.callback.MessageCallback;
import com.zalsavik.vas3gapi.entity.Result;

import e.l;

import ir.rentarex.RequestBuilder;

/**
 * Base for calls that return Result. Subclasses only start the request; both outcomes are
 * forwarded to the builder.
 */
public abstract class ResultCallback implements MessageCallback {
    final RequestBuilder<Result> builder;

    public ResultCallback(RequestBuilder<Result> builder) {
        this.builder = builder;
    }

    @Override
    public void a(e.b_2<Result> call, l<Result> response) {
        builder.handleResponse(response);
    }

    @Override
    public void a(e.b_2<Result> call, Throwable t) {
        builder.handleError(t);
    }
}
