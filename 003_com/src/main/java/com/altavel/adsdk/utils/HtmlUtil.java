/*
 * Fills placeholders in an ad's HTML template by plain string replacement. Each method returns the
 * edited html so the caller can chain them.
 */
package com.altavel.adsdk.utils;

import android.text.TextUtils;

import com.calbetor.utils.LogUtil;

public class HtmlUtil {

    /**
     * These are the tokens that changeCloseTime and changeAdLogo replace.
     */
    private static String CLOSE_TIME = "{_CLOSE-TIME_}";
    private static String AD_LOGO = "{_AD-LOGO_}";

    /**
     * Sets the template's nsdk flag to "yes" and isbtn to num, matching the exact text including
     * spaces and quotes. For example, num 2 turns isbtn = "_ISBTN_" into isbtn = "2". A null html
     * throws inside the try and is returned as null.
     */
    public static String changeBtn(String html, int num) {
        try {
            if (html.contains("nsdk = \"_NEWSDK_\""))
                html = html.replace("nsdk = \"_NEWSDK_\"", "nsdk = \"yes\"");
            if (html.contains("isbtn = \"_ISBTN_\""))
                html = html.replace("isbtn = \"_ISBTN_\"", "isbtn = \"" + num + "\"");
        } catch (Throwable t) {
            LogUtil.e(t.toString());
        }
        return html;
    }

    public static String changeAdLogo(String logoUrl, String html) {
        // An empty logoUrl leaves the token in place.
        if (!TextUtils.isEmpty(logoUrl)) {
            if (html.contains(AD_LOGO)) {
                html = html.replace(AD_LOGO, logoUrl);
            }
        }
        return html;
    }

    public static String changeCloseTime(int closeTime, String html) {
        // Only a positive closeTime is substituted; for example, 15 becomes "15". 0, -1 or any
        // other negative value keeps the token.
        if (closeTime != -1 && closeTime > 0) {
            if (html.contains(CLOSE_TIME)) {
                html = html.replace(CLOSE_TIME, closeTime + "");
            }
        }
        return html;
    }
}
