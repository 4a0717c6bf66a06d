/*
 * Tracks one request, keyed by requestId and code, and reports its outcome both to an optional
 * ResultHandler set directly and to whatever handler RequestManager has registered under the same
 * id. Outcomes arrive in one of two ways: as a retrofit Callback, once setCall enqueues with this
 * object, or through handleResponse and handleError from wrapper classes that call markInFlight
 * after starting their own request. The last result or error is stored, so deliverPending can send
 * it later if no registered handler took it. The handled and inFlight flags block that second
 * delivery.
 */
package ir.rentarex;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestBuilder<T> implements Callback<T> {

    private String requestId;
    /**
     * Passed back unchanged with every delivery; 0 when no code is given.
     */
    private int code = 0;
    private ResultHandler handler;
    private Object result;
    private Throwable error;
    private Object extra;
    private Call<T> call;

    private boolean fallbackEnabled = true;
    private boolean inFlight = false;
    /**
     * Holds RequestManager's return value. It is true once a registered handler has received the
     * outcome, after which deliverPending refuses to send again.
     */
    private boolean handled = false;


    public RequestBuilder() {
    }

    public RequestBuilder(String requestId) {
        this.requestId = requestId;
    }

    public RequestBuilder(String requestId, int code) {
        this.requestId = requestId;
        this.code = code;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getCode() {
        return code;
    }

    public Object getExtra() {
        return extra;
    }

    public ResultHandler getHandler() {
        return handler;
    }

    public RequestBuilder setExtra(Object extra) {
        this.extra = extra;
        return this;
    }

    protected RequestBuilder setResult(Object result) {
        this.result = result;
        return this;
    }

    protected RequestBuilder setError(Throwable error) {
        this.error = error;
        return this;
    }

    public RequestBuilder setHandler(ResultHandler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Enqueues at once, so set the handler and extra before calling this. A null call makes
     * enqueue throw.
     */
    public RequestBuilder setCall(Call<T> call) {
        this.call = call;
        enqueue();
        return this;
    }

    /**
     * Clears the stored value, so a second take returns null until a new outcome arrives.
     */
    public Object takeResult() {
        Object r = result;
        result = null;
        return r;
    }

    public Throwable takeError() {
        Throwable e = error;
        error = null;
        return e;
    }

    /**
     * Sets the flag that handleResponse and handleError check. call.cancel() runs only when a call was
     * set.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
        cancelled = true;
    }

    public void enqueue() {
        call.enqueue(this);
    }

    public boolean isInFlight() {
        return inFlight;
    }

    /**
     * Example: a result arrives while no handler is registered, leaving handled and inFlight
     * false. A later call sends the stored result and returns true; the next call finds nothing
     * and returns false. A stored result wins over a stored error, and the error stays stored.
     */
    public boolean deliverPending() {
        if (handled || inFlight)
            return false;
        Object r = takeResult();
        if (r != null) {
            RequestManager.deliverResult(requestId, code, r, extra);
            return true;
        }

        Throwable e = takeError();
        if (e != null) {
            RequestManager.deliverError(requestId, code, e, extra);
            return true;
        }

        return false;
    }

    public void markInFlight() {
        inFlight = true;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        inFlight = false;
        int responseCode = response.code();

        Log.d("responseCode", String.valueOf(responseCode));

        // A status of 404 becomes ResponseCodeException(404) and goes through onFailure, where
        // shouldRetry may consume a 401.
        if (responseCode < 200 || responseCode >= 300) {
            onFailure(call, new ResponseCodeException(responseCode));
            return;
        }

        T body = response.body();
        // Stored before the call.isCanceled() check, so a skipped delivery can still be picked up by
        // deliverPending.
        setResult(body);
        if (call.isCanceled()) {
            return;
        }

        ResultHandler handler = getHandler();
        if (handler != null)
            handler.onSuccess(getRequestId(), getCode(), body, getExtra());

        // Both the direct handler and the registered handler are called; handled reflects only the
        // registered one.
        handled = RequestManager.deliverResult(getRequestId(), getCode(), body, getExtra());

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        inFlight = false;
        setError(t);
        // A cancelled call, or a 401 consumed by RequestManager, stops here with the error still
        // stored.
        if (call.isCanceled() || shouldRetry(t))
            return;

        ResultHandler handler = getHandler();
        if (handler != null)
            handler.onFailure(getRequestId(), getCode(), t, getExtra());

        handled = RequestManager.deliverError(getRequestId(), getCode(), t, getExtra());

        if (error != null) error.printStackTrace();
    }

    /**
     * Only a ResponseCodeException can be consumed. For code 401, RequestManager logs the user
     * out, reopens login and returns true; any other code returns false.
     */
    public boolean shouldRetry(Throwable throwable) {
        if (fallbackEnabled && throwable instanceof ResponseCodeException) {
            ResponseCodeException crc = (ResponseCodeException) throwable;
            return RequestManager.handleUnauthorized(crc.code);
        }
        return false;
    }

    /**
     * Set only by cancel(). handleResponse and handleError check this flag, while onResponse and
     * onFailure check the retrofit call's own state.
     */
    private boolean cancelled = false;

    public void handleResponse(Response<T> response) {
        // The body is checked before isSuccessful, so an error response with no body reports "Body
        // is null". Neither branch uses ResponseCodeException, so shouldRetry returns false for
        // errors from this path.
        if (response.body() == null) {
            handleError(new RuntimeException("Body is null"));

        } else if (!response.isSuccessful()) {
            handleError(new RuntimeException("Unsuccessful request with code: " + response.code()));

        } else {
            inFlight = false;
            setResult(response.body());
            if (cancelled)
                return;

            ResultHandler handler = getHandler();
            if (handler != null)
                handler.onSuccess(getRequestId(), getCode(), result, getExtra());

            handled = RequestManager.deliverResult(getRequestId(), getCode(), result, getExtra());
        }
    }

    public void handleError(Throwable t) {
        inFlight = false;

        setError(t);
        if (cancelled || shouldRetry(error)) {
            return;
        }

        ResultHandler handler = getHandler();
        if (handler != null)
            handler.onFailure(getRequestId(), getCode(), error, getExtra());

        handled = RequestManager.deliverError(getRequestId(), getCode(), error, getExtra());

        // The stack trace is printed only after both handlers have been called.
        error.printStackTrace();
    }


}
