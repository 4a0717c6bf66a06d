/*
 * Stand-in for ExoMedia's prepared listener (ExoMedia is not served here).
 */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
