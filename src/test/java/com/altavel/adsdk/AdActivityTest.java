/*
 * Drives AdActivity by launching it with the extras an ad click would carry, then checks what it
 * loads, which service or activity it starts and whether it finishes. The open helper builds the
 * intent and launches the screen through AdServerHost.open, so the screen is torn down after the
 * test. It keeps the screen and its first WebView in fields. navigate then hands a URL to that
 * WebView's client, as if the page had followed a link.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AdActivityTest extends AdServerHost {
    AdActivity landingPage;
    WebView webView;

    /**
     * value picks the extra's type. An Integer is put as an int extra, any other non-null value as
     * a String, and null adds no extra at all, so extra may then be null too.
     */
    WebView open(String url, String extra, Object value) {
        Intent intent = new Intent(activity, AdActivity.class).putExtra("url", url);
        if (value instanceof Integer) {
            intent.putExtra(extra, (int) value);
        } else if (value != null) {
            intent.putExtra(extra, (String) value);
        }
        // Every launch carries a one-entry "kt" list pointing at the server's /track/kt, which the
        // deep-link test counts.
        intent.putStringArrayListExtra("kt", new ArrayList<>(List.of(server.base() + "/track/kt")));
        landingPage = open(AdActivity.class, intent).get();
        // The search starts at android.R.id.content. The field ends up null when the screen built
        // no WebView, as in the direct-download case.
        return webView = find(landingPage.findViewById(android.R.id.content), WebView.class);
    }

    /**
     * Returns the client's shouldOverrideUrlLoading result. True means the activity took the URL
     * itself instead of letting the WebView load it.
     */
    boolean navigate(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void landingPageLoadsItsUrl() {
        open(server.base() + "/lpg?app=appid1", null, null);
        assertEquals(server.base() + "/lpg?app=appid1", shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
        assertFalse(landingPage.isFinishing());
    }

    @Test
    public void theDirectDownloadActionStartsTheDownloadAndOpensNoLandingPage() {
        // With action "b" and a "track" list, the test expects only a DownloadService start and a
        // finishing screen that never built a WebView.
        Intent intent = new Intent(activity, AdActivity.class).putExtra("action", "b").putExtra("url", server.base() + "/lpg")
                .putStringArrayListExtra("track", new ArrayList<>(List.of(server.base() + "/track/click")));
        landingPage = open(AdActivity.class, intent).get();
        assertEquals(DownloadService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(landingPage.isFinishing());
        assertNull(find(landingPage.findViewById(android.R.id.content), WebView.class));
    }

    @Test
    public void aDeepLinkAnAppCanOpenIsOpenedAndReported() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("standin://open"));
        // The empty ResolveInfo makes the package manager report a handler for this view intent,
        // so the deep link counts as openable.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
        open(server.base() + "/lpg", "dplink", "standin://open");
        // The navigation to /lpg/next is intercepted: the started activity carries the deep link,
        // one /track/kt hit follows and the screen finishes.
        assertTrue(navigate(server.base() + "/lpg/next"));
        assertEquals("standin://open", nextActivity().getDataString());
        waitFor(() -> hits("/track/kt") == 1);
        assertTrue(landingPage.isFinishing());
    }

    @Test
    public void anApkLinkStartsTheDownloadServiceWithItsDownloadTimes() {
        open(server.base() + "/lpg", "dtimes", 3);
        // A link ending in .apk starts DownloadService, whose dtimes extra is the 3 from the
        // launch intent, and the landing page finishes.
        navigate(server.base() + "/files/app.apk");
        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(3, download.getIntExtra("dtimes", 0));
        assertTrue(landingPage.isFinishing());
    }
}
