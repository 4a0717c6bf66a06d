/*
 * Stores and reads string and long values in one private SharedPreferences file, fetched from the
 * application context on every call.
 */
package net.melsafen.jhub.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import net.melsafen.jhub.JHubApplication;

public class PrefsStore {

  /**
   * 60 * 60 * 1000 = 3,600,000.
   */
  public static long cacheDuration = 60 * 60 * 1000;  // MILLIS in one hour

  protected static SharedPreferences prefs() {
    Context context = JHubApplication.appContext();
    return context.getSharedPreferences("charkhone_inapp_sdk", Context.MODE_PRIVATE);
  }

  public static String readString(String key) {
    // Returns null when the key has never been written.
    return prefs().getString(key, null);
  }

  public static void writeString(String key, String value) {
    // apply updates the in-memory values at once and writes to disk asynchronously, so a read
    // right after this one sees the new value.
    prefs().edit().putString(key, value).apply();
  }

  public static long readLong(String key, long defaultValue) {
    return prefs().getLong(key, defaultValue);
  }

  public static void writeLong(String key, long value) {
    prefs().edit().putLong(key, value).apply();
  }

}
