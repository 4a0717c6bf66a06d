/*
 * Converts integers and digit strings to Persian digits and builds labelled numbers and image
 * URLs. All of this goes through two static StringBuilders reused between calls.
 */
package ir.bravito.sanseakhar.util;

public class PersianNumberUtils {

    private static StringBuilder buffer = new StringBuilder();
    /**
     * Separate from buffer because formatNumberWithLabel calls toPersianNumber, which empties and
     * refills buffer.
     */
    private static StringBuilder labelBuffer = new StringBuilder();

    public static String formatNumberWithLabel(int num, String label) {

        labelBuffer.setLength(0);
        labelBuffer.append(toPersianNumber(num))
                .append(' ')
                .append(label);

        return labelBuffer.toString();
    }

    /**
     * Converts the given number into Persian numbers.
     */
    public static String toPersianNumber(int n) {

        buffer.setLength(0);

        if (n == 0) {
            buffer.append('۰');
        }
        else {

            boolean isNegative = false;
            if (n < 0) {
                isNegative = true;
                n = -n;
            }

            char c;
            // Digits are appended least significant first, then the sign, and the final reverse
            // puts them in order. For -42 it appends the digits for 2 and 4, then '-', and
            // reverses to the Persian -42.
            while (n > 0) {

                c = (char) ('۰' + n % 10);
                buffer.append(c);

                n /= 10;
            }

            if (isNegative) {
                buffer.append('-');
            }
        }

        return buffer.reverse().toString();
    }

    /**
     * Converts the whole string from standard digits to Persian digits.
     */
    public static String toPersianDigits(String str) {

        buffer.setLength(0);

        char c;
        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                // Persian digits follow '۰' in the same order as ASCII digits follow '0', so
                // adding the offset maps each one. Other characters pass through unchanged.
                c += '۰' - '0';
            }
            buffer.append(c);
        }

        return buffer.toString();
    }

    public static String buildImageUrl(String baseUrl, int width, int height) {

        buffer.setLength(0);

        // For baseUrl "b", width 320 and height 180, this gives "b/c/320x180".
        return buffer
                .append(baseUrl)
                .append("/c/")
                .append(width)
                .append('x')
                .append(height)
                .toString();
    }
}
