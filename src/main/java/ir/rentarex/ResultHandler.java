/*
 * Receives a request's id, code, result or error, and extra object.
 */
package ir.rentarex;

public interface ResultHandler {

    public void onSuccess(String requestId, int requestCode, Object result, Object extras);

    public void onFailure(String requestId, int requestCode, Throwable throwable, Object extras);
}
