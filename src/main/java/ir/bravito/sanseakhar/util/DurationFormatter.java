/*
 * Formats a millisecond duration as minutes and seconds, adding hours from one hour on. Hours wrap
 * every day.
 */
package ir.bravito.sanseakhar.util;

import android.text.format.DateUtils;

import java.util.Formatter;
import java.util.Locale;

public class DurationFormatter {

    private static StringBuilder buffer = new StringBuilder();
    private static Formatter formatter = new Formatter(buffer, new Locale("fa", "IR"));

    public static String formatDuration(long durationInMillis) {

        if (durationInMillis < 0) {
            return "--:--";
        }

        long s = durationInMillis % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS;
        long m = durationInMillis % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS;
        long h = durationInMillis % DateUtils.DAY_IN_MILLIS / DateUtils.HOUR_IN_MILLIS;

        // The formatter writes into this shared buffer, so it is emptied first or earlier results
        // would stay in front.
        buffer.setLength(0);

        // For example, 3,725,000 ms gives h 1, m 2, s 5 and "1:02:05", while 65,000 ms gives
        // "01:05".
        if (h > 0) {
            return formatter.format("%d:%02d:%02d", h, m, s).toString();
        }

        return formatter.format("%02d:%02d", m, s).toString();
    }
}
