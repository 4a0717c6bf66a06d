/*
 * Runs one request; SyncRequestExecutor does this on the calling thread.
 */
package net.melsafen.http;

/**
 * Sends a request and reports its outcome to a listener.
 */
public interface RequestExecutor {
    void execute();
}
