/*
 * Tests the AdView banner inside the host's parent frame. Adding a banner to the parent is what
 * leads to its ad request. The listener records shows, clicks and errors into fields the tests
 * wait on. Cases cover the delivered ad and its impression, a click through the page's JavaScript
 * bridge, download ads, missing ads, size checks against the parent, side margins, and requests
 * resuming when a banner is attached again.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.altavel.adsdk.net.ErrorCode;
import com.altavel.adsdk.webview.JavaScriptInterface;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AdViewTest extends AdServerHost {
    final List<Object> shown = new ArrayList<>();
    final List<String> errors = new ArrayList<>();
    int clicks;

    AdView banner(String appid) {
        AdView adView = new AdView(activity, appid);
        adView.setAdListener(new AdBannerListener() {
            public void onAdShow(Object info) { shown.add(info); }
            public void onAdClick() { clicks++; }
            public void onAdError(String error) { errors.add(error); }
        });
        return adView;
    }

    @Test
    public void attachedBannerShowsTheAdReportsItOnceAndAClickOpensTheLandingPage() {
        AdView adView = banner(APPID);
        parent.addView(adView);
        // Waits for both the show callback and the impression hit. The final check of exactly one
        // imp then shows that the click adds no second impression.
        waitFor(() -> !shown.isEmpty() && hits("/track/imp") > 0);
        assertSame(adView, shown.get(0));
        assertTrue(server.requests().get(0).contains("\"slotid\":\"banner\""));
        // The HTML handed to the WebView calls wzad.adWebClick, the bridge name looked up below.
        assertTrue(shadowOf(adView.frontWebView).getLastLoadDataWithBaseURL().data.contains("wzad.adWebClick"));
        // The page never finishes loading on its own here, so onPageFinished is called by hand.
        // After it, the front web view must be child 0 of the view switcher.
        shadowOf(adView.frontWebView).getWebViewClient().onPageFinished(adView.frontWebView, "");
        assertSame(adView.frontWebView, adView.viewSwitcher.getChildAt(0));

        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(adView.frontWebView).getJavascriptInterface("wzad");
        // Calling the bridge as the page script would opens AdActivity with the ad's landing URL.
        // It reports one click hit and one onAdClick.
        bridge.adWebClick(server.base() + "/track/jsclick");
        Intent page = nextActivity();
        assertEquals(AdActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(server.base() + "/lpg?app=appid1&slot=banner"));
        waitFor(() -> hits("/track/click") == 1);
        assertEquals(1, clicks);
        assertEquals(1, hits("/track/imp"));
    }

    @Test
    public void aClickOnADownloadAdStartsTheDownload() {
        // act 2 with an .apk landing link turns the click into a download. ctrl.dtimes 2 reaches
        // DownloadService as its dtimes extra. Values are written as JSON, so strings carry their
        // own quotes.
        server.set(APPID, "banner", "act", "2");
        server.set(APPID, "banner", "lpg", "\"" + server.base() + "/files/app.apk\"");
        server.set(APPID, "banner", "ctrl.dtimes", "2");
        AdView adView = banner(APPID);
        parent.addView(adView);
        waitFor(() -> !shown.isEmpty());
        ((JavaScriptInterface) shadowOf(adView.frontWebView).getJavascriptInterface("wzad")).adWebClick("");
        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(2, download.getIntExtra("dtimes", 0));
    }

    @Test
    public void noAdReachesOnAdError() {
        parent.addView(banner("unknown"));
        waitFor(() -> !errors.isEmpty());
        assertTrue(errors.get(0).startsWith("no ad for appid 'unknown'"));
    }

    @Test
    public void aParentTooSmallForTheBannerIsRefused() {
        // A 300x50 parent is too small for this banner. The first error is REQUEST_ADROOM_ERR and
        // nothing is shown.
        parent.setLayoutParams(new FrameLayout.LayoutParams(300, 50));
        parent.addView(banner(APPID));
        waitFor(() -> !errors.isEmpty());
        assertEquals(ErrorCode.REQUEST_ADROOM_ERR.getCode(), errors.get(0));
        assertTrue(shown.isEmpty());
    }

    @Test
    public void aParentNarrowerThanTheAdScalesTheBannerToTheAdsAspect() {
        // For 300x250 in a 240x200 parent, width 240 gives height 240 * 250 / 300 = 200, which
        // exactly fits the parent's height, so the switcher is 240x200.
        parent.setLayoutParams(new FrameLayout.LayoutParams(240, 200));
        AdView adView = new AdView(activity, AdSize.Size_300X250, APPID);
        parent.addView(adView);
        waitFor(() -> adView.frontWebView != null);
        ViewGroup.LayoutParams size = adView.viewSwitcher.getLayoutParams();
        assertEquals(240, size.width);
        assertEquals(200, size.height);
    }

    @Test
    public void aDetachedBannerLeavesTheOtherRequestingAndRequestsAgainWhenReattached() {
        AdView first = banner(APPID);
        AdView second = banner(APPID);
        parent.addView(first);
        parent.addView(second);
        waitFor(() -> server.requests().size() == 2);
        // Removing the second banner must not stop the first one. The first's sendADRequest
        // reports no invisible error and makes request 3, and re-adding the second makes request
        // 4.
        parent.removeView(second);
        first.sendADRequest();
        assertFalse(errors.contains("This AdView is invisible"));
        waitFor(() -> server.requests().size() == 3);
        parent.addView(second);
        waitFor(() -> server.requests().size() == 4);
    }

    @Test
    public void aBannerWithoutASizeTakesTheAdsAspectWithinItsSideMargins() {
        AdView adView = banner(APPID);
        // sideMargin 10 puts 10 px on the left and leaves at most getWidth() - 20 for the ad. The
        // switcher keeps the 320:50 aspect, so a width w gives a height near w / 6.4, within 0.1
        // of the ratio.
        adView.sideMargin(10);
        parent.addView(adView);
        waitFor(() -> !shown.isEmpty());
        FrameLayout.LayoutParams size = (FrameLayout.LayoutParams) adView.viewSwitcher.getLayoutParams();
        assertEquals(10, size.leftMargin);
        assertTrue(size.width <= adView.getWidth() - 20);
        assertEquals(320.0 / 50, (double) size.width / size.height, 0.1);
    }
}
