/*
 * Builds a banner from a Result by taking two brace-wrapped values out of its message; valid
 * becomes true only if both parse.
 */
package ir.bravito.sanseakhar.model;

import com.zalsavik.vas3gapi.entity.Result;

public class VasBanner {

    public boolean valid = false;
    public String bannerUrl, targetUrl;

    public VasBanner(Result result) {
        if (result.isSuccess()) {
            String message = result.getMessage();
            // A null message or a missing closing brace throws in this block; the exception is
            // ignored and valid stays false.
            try {
                // The message holds two brace-wrapped values: the banner URL, then the target URL ("1" means none)
                int startIndex = message.indexOf("{");
                int endIndex = message.indexOf("}");
                bannerUrl = message.substring(startIndex + 1, endIndex);

                // Cuts off everything up to the first closing brace, so the next search finds the
                // second pair.
                message = message.substring(endIndex + 1);
                startIndex = message.indexOf("{");
                endIndex = message.indexOf("}");
                targetUrl = message.substring(startIndex + 1, endIndex);
                if (targetUrl.equals("1")) {
                    targetUrl = null;
                }

                valid = true;
            } catch (Exception ignored) {
            }
        }
    }

}
