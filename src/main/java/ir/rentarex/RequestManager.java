/*
 * Keeps a concurrent map from handler id to ResultHandler that RequestBuilder delivers into, and
 * creates builders. It also holds header pairs that a lazily built OkHttp interceptor applies to
 * requests. deliverResult and deliverError report whether a handler was found; RequestBuilder
 * stores that answer to decide whether deliverPending may send later. handleUnauthorized turns a
 * 401 into a logout and a fresh login screen.
 */
package ir.rentarex;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ir.bravito.sanseakhar.MyApplication;
import ir.bravito.sanseakhar.api.UserSession;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static registry that routes request outcomes to handlers by id. It also holds the shared headers
 * and the header interceptor that every request uses.
 */
public class RequestManager {

    /**
     * Turns the Log.i calls for unregistering and delivery on or off.
     */
    static boolean logEnabled = true;
    static String logTag = "Iris";

    protected static Map<String, ResultHandler> handlers = new ConcurrentHashMap<>();

    public static <T> RequestBuilder<T> newRequest(String requestId) {
        return new RequestBuilder<T>(requestId);
    }

    public static <T> RequestBuilder<T> newRequest(String requestId, int code) {
        return new RequestBuilder<T>(requestId, code);
    }

    public static void registerHandler(String handlerId, ResultHandler handler) {
        ResultHandler oldHandler = handlers.get(handlerId);
        // Only registering the same object again under the same id throws. A different handler
        // under an existing id silently replaces the old one.
        if (oldHandler != null && oldHandler == handler) {
            throw new RuntimeException("Handler with id: " + handlerId + " is already registered!");
        }

        handlers.put(handlerId, handler);
    }

    public static void unregisterHandler(String handlerId, ResultHandler handler) {
        ResultHandler oldHandler = handlers.get(handlerId);
        // Removal needs the same instance, so unregistering an old handler leaves a newer one
        // under that id in place.
        if (oldHandler != null && handler == oldHandler) {
            handlers.remove(handlerId);

            if (logEnabled) {
                Log.i(logTag, "Handler with id: " + handlerId + " unregistered successfully.");
            }
        }
    }

    protected static boolean deliverResult(String handlerId, int code, Object result, Object extra) {
        // Builders made with the no-argument constructor have a null id and always get false here.
        if (handlerId == null) return false;

        ResultHandler handler = handlers.get(handlerId);
        if (handler != null) {
            handler.onSuccess(handlerId, code, result, extra);

            if (logEnabled) {
                Log.i(logTag, "Result is sent successfully to handler with id: " + handlerId);
            }
            return true;

        } else {
            if (logEnabled) {
                Log.i(logTag, "No handler with id: " + handlerId + " is registered to handle result.");
            }
            return false;
        }
    }

    protected static boolean deliverError(String handlerId, int code, Throwable error, Object extra) {
        if (handlerId == null) return false;

        ResultHandler handler = handlers.get(handlerId);
        if (handler != null) {
            handler.onFailure(handlerId, code, error, extra);

            if (logEnabled) {
                Log.i(logTag, "Error is sent successfully to handler with id: " + handlerId);
            }
            return true;

        } else {
            if (logEnabled) {
                Log.i(logTag, "No handler with id: " + handlerId + " is registered to handle error. Stored error.");
            }
            return false;
        }
    }

    public static void cancel(RequestBuilder requestBuilder) {
        if (requestBuilder != null) {
            requestBuilder.cancel();
        }
    }

    static Interceptor headerInterceptor;
    protected static Map<String, String> headers = new ConcurrentHashMap<>();

    /**
     * Values are stored as String.valueOf, so null becomes the text "null" and 42 becomes "42". A
     * later put with the same key replaces the value.
     */
    public static void putHeader(String key, Object value) {
        headers.put(key, String.valueOf(value));
    }

    // Interceptor that adds the stored headers to every outgoing request.
    public static Interceptor getHeaderInterceptor() {
        // Created on first use; every later call returns the same instance.
        if (headerInterceptor == null) {
            headerInterceptor = new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder builder = chain.request().newBuilder();
                    // Reads the live map on each request, so headers put after the client is built
                    // still apply. builder.header replaces any header of the same name already on
                    // the request.
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        builder.header(h.getKey(), h.getValue());
                    }
                    return chain.proceed(builder.build());
                }
            };
        }
        return headerInterceptor;
    }

    protected static String pendingId = null;
    protected static boolean cancelled = false;

    // On 401 the user is logged out and the login screen is opened again.
    protected static boolean handleUnauthorized(int responseCode) {
        // Only 401 triggers this. Login restarts through the application's CharloClient, and
        // returning true tells the builder to skip delivering the error.
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            UserSession.logout();
            MyApplication.getCharloClient().start();
            return true;
        }
        return false;
    }
}
