/*
 * Holds one request's settings and, after it runs, its result. SyncRequestExecutor reads url,
 * method, headers and uploads. It streams the answer body into the output stream, and on failure
 * it fills error and errorCode.
 */
package net.melsafen.http;

import java.io.OutputStream;
import java.util.Map;

/**
 * One HTTP request: its address, method, headers and string parts, where its answer is written,
 * and how it failed.
 */
public class HttpRequest {

    /**
     * POST is the only method. Its name is sent as the HTTP request method.
     */
    public enum Method {
        POST
    }

    public final String url;
    /**
     * May be null, in which case the form body holds only the closing boundary.
     */
    public final Map<String, StringPart> uploads;
    public final Method method;
    /**
     * Mutable and may stay null; the executor then sends no extra headers.
     */
    public Map<String, String> headers;
    /** A disabled request is not sent and fails. */
    public boolean enabled = true;
    /** Why the request failed. */
    public Exception error;
    /** The HTTP status of an answer outside 2xx; 0 when none came. */
    public int errorCode;
    /**
     * Must be set before a request runs that can succeed, because the executor writes the answer
     * straight into it.
     */
    private OutputStream outputStream;

    public HttpRequest(String url, Map<String, StringPart> uploads, Method method) {
        this.url = url;
        this.uploads = uploads;
        this.method = method;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }
}
