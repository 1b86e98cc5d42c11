/*
 * Checks that the HTML template helpers put the ad's values into their placeholders and leave a
 * placeholder as it is when its value is 0 or empty.
 */
package com.altavel.adsdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlUtilTest {

    @Test
    public void fillsTemplatePlaceholdersOnlyWithUsableValues() {
        String html = "<script>var nsdk = \"_NEWSDK_\"; var isbtn = \"_ISBTN_\";</script>{_CLOSE-TIME_}|{_AD-LOGO_}";
        // The helpers are nested, each taking the previous one's output: 1 becomes the isbtn
        // value, 5 fills {_CLOSE-TIME_} and the URL fills {_AD-LOGO_}. _NEWSDK_ also becomes
        // "yes", though no argument carries that value.
        String filled = HtmlUtil.changeAdLogo("http://logo/x.png", HtmlUtil.changeCloseTime(5, HtmlUtil.changeBtn(html, 1)));
        assertEquals("<script>var nsdk = \"yes\"; var isbtn = \"1\";</script>5|http://logo/x.png", filled);
        // 0 and an empty logo leave the placeholders for the page's own defaults
        assertEquals(html, HtmlUtil.changeAdLogo("", HtmlUtil.changeCloseTime(0, html)));
    }
}
