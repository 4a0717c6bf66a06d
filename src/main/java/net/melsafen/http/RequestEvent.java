/*
 * The two outcomes that SyncRequestExecutor reports to its listener after a run.
 */
package net.melsafen.http;

public enum RequestEvent {
    COMPLETED, FAILED
}
