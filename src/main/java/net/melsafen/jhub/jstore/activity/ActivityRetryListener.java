/*
 * Implemented by a screen that LifecycleObserver asks to load again.
 */
package net.melsafen.jhub.jstore.activity;

/**
 * A screen that can try its loading again.
 */
public interface ActivityRetryListener {
    void retry();
}
