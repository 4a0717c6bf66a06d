/*
 * Receives the request itself along with its outcome, so error and errorCode can be read from it.
 */
package net.melsafen.http;

public interface RequestListener {
    void onEvent(HttpRequest request, RequestEvent evt);
}
