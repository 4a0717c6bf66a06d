/*
 * Groups SDK helpers: error codes turned into user-facing text, price formatting, simple device
 * and input checks, and a CRC32 checksum of the installed APK. The checksum is computed once, when
 * the class is first loaded, by reading the whole APK file. ReqGeneric reads it, and it stays null
 * if any step fails.
 */
package net.melsafen.jhub.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.FileInputStream;
import java.text.DecimalFormatSymbols;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import net.melsafen.jhub.JHubApplication;
import net.melsafen.jhub.R;
import net.melsafen.jhub.json.SonSuccess;

public class SdkUtils {

    /**
     * Class initialization reads the APK file on whichever thread first touches SdkUtils.
     */
    public static final Long apkChecksum = computeApkCrc(JHubApplication.appContext());

    public static String describeError(Context context, SonSuccess success) {
        String errorDescription = success.getErrorDetail();
        // The code is unboxed to int here, so the result's error code must not be null.
        int errorCode = success.getErrorCode();
        // Known codes replace the server's detail with a localized message; any other code keeps
        // the detail.
        switch (errorCode) {
            case 98:
                errorDescription = context.getString(R.string.CH_SDK_failed_connect);
                break;
            case 99:
                errorDescription = context.getString(R.string.CH_SDK_failed_empty_result);
                break;
            case 120:
                errorDescription = context.getString(R.string.CH_SDK_invalid_uuid);
                break;

            case 401:
                errorDescription = context.getString(R.string.CH_SDK_failed_download_401);
                break;
            case 500:
                errorDescription = context.getString(R.string.CH_SDK_failed_service);
                break;
            case 503:
                errorDescription = context.getString(R.string.CH_SDK_failed_temp_down);
                break;
        }

        if (errorDescription == null) {
            // E.g. code 404 with no detail gives the error-number text followed by " 404".
            errorDescription = context.getString(R.string.CH_SDK_error_number) + " " + errorCode;
        }
        return errorDescription;
    }

    public static String formatPrice(Long amount) {
        // E.g. 12345 scales down to 1234 and formats as "1,234".
        return formatNumber(scaleDown(amount));
    }

    public static void hideKeyboard(View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was forced open; any failure is ignored.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Throwable th) {
            // ignore exception
        }
    }

    public static boolean isTablet(Context c) {
        boolean xlarge = ((c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        if (xlarge || large) {
            DisplayMetrics metrics = c.getResources().getDisplayMetrics();
            // DENSITY_DEFAULT equals DENSITY_MEDIUM. A large screen at any density not listed,
            // such as xxhigh, counts as not a tablet.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMobileNumber(String mobile) {
        // matches requires the whole string to fit: exactly eleven digits starting with 09, e.g.
        // "09123456789".
        return mobile != null && mobile.matches("09\\d{9}");
    }

    public static Long scaleDown(Long amount) {
        if (amount != null && amount > 0) {
            // Integer division truncates, so e.g. 19 becomes 1; null, zero and negative amounts
            // become 0.
            return amount / 10;
        } else {
            return 0L;
        }
    }

    private static Long computeCrc(String sourcePath) {
        try (FileInputStream fis = new FileInputStream(sourcePath)) {
            Checksum crc32 = new CRC32();
            // Reads in 10 KB chunks and passes the checksum only the bytes actually read.
            byte[] buffer = new byte[10240];
            int read;
            while (-1 != (read = fis.read(buffer, 0, buffer.length))) {
                crc32.update(buffer, 0, read);
            }
            return crc32.getValue();
        } catch (Exception ignored) {
            // Any failure yields null rather than a partial checksum.
            return null;
        }
    }

    public static boolean isRuntimePermissionReady(Context context) {
        // True only when the app targets API 23 or higher and the device also runs API 23 or
        // higher.
        return (SdkUtils.targetsMarshmallow(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    public static String formatNumber(Long i) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(java.util.Locale.US);
        // US symbols force a comma as the grouping separator whatever the device locale; e.g.
        // 1234567 gives "1,234,567".
        java.text.DecimalFormat df = new java.text.DecimalFormat("###,###", otherSymbols);
        return df.format(i);
    }

    public static boolean targetsMarshmallow(Context context) {
        return (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M);
    }

    private static Long computeApkCrc(Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            // publicSourceDir is the path to the app's publicly readable APK.
            String sourcePath = info.publicSourceDir;
            return computeCrc(sourcePath);
        } catch (Throwable th) {
            //ignore exception
        }
        return null;
    }

}
