/*
 * Produces a device identifier, falling back from the telephony id to hardware serial system
 * properties and hashing any serial found into a fixed-width numeric string. It also converts
 * ASCII digits to Extended Arabic-Indic digits.
 */
package net.melsafen.jhub.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceIds {

  public static String getDeviceId(Context ctx) {
    TelephonyManager mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    String deviceId = mTelephonyMgr.getDeviceId();
    if (deviceId == null) {
      // The inner lookup runs first and becomes the outer one's default, so ro.serialno wins and
      // ril.serialnumber is used only when ro.serialno is absent.
      deviceId = getSystemProperty("ro.serialno", getSystemProperty("ril.serialnumber", "0000000000000000"));
      // Only a serial that differs from the default placeholder is hashed; otherwise the
      // placeholder itself is returned.
      if (!"0000000000000000".equals(deviceId)) {
        deviceId = deriveId(deviceId);
      } 
    }
    return deviceId;
  }

  public static String toPersianDigits(String keyBoardStatus) {
    if (keyBoardStatus != null) {
      StringBuffer persianValue = new StringBuffer();
      for (int i = 0; i < keyBoardStatus.length(); i++) {
        int c = keyBoardStatus.charAt(i);
        if (c >= '0' && c <= '9') {
          // Shifts '0'..'9' (48..57) to U+06F0..U+06F9; e.g. '5' (53) becomes 1781, which is
          // U+06F5. Other characters pass through unchanged.
          c = 1728 + c;
        }
        persianValue.append((char) c);
      }
      keyBoardStatus = persianValue.toString();
    }
    return keyBoardStatus;
  }

  public static String getSystemProperty(String propName, String defaultValue) {
    String  value;
    try {
      Class<?> systemPropertiesClazz = Class.forName("android.os.SystemProperties");
      Method getMethod = systemPropertiesClazz.getMethod("get", String.class, String.class);
      // SystemProperties.get is static, so the receiver argument is ignored; any reflection
      // failure falls through to the default.
      value = (String)getMethod.invoke(systemPropertiesClazz, propName, defaultValue);
    } catch (Exception e) {
      value = defaultValue;
    }
    return value;
  }

  private static String deriveId(String androidId) {
    char[] idArray = androidId.toCharArray();
    long number = 1;
    for (int i = 0; i < idArray.length; i += 1) {
      // Weights each char code by 10^i and keeps the sum below 10^13; e.g. "ab": 1+97=98, then
      // 98+98*10=1078, giving "990000000001078".
      number += idArray[i] * Math.pow(10, i);
      number = number % 10000000000000L;
    }
    // "99" plus 13 zero-padded digits makes 15 characters.
    return String.format(Locale.US, "99%013d", number);
  }

}
