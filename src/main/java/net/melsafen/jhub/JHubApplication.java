package net.melsafen.jhub;

import android.content.Context;

/**
 * Placeholder, replaced by the billing SDK's class.
 */
public class JHubApplication {

    public static void initialize(Context context, String[] modes) {
    }
}
