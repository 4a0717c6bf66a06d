/*
 * Stand-in for ExoMedia's error listener (ExoMedia is not served here).
 */
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    /** True when the error was handled. */
    boolean onError();
}
