/*
 * Exercises SplashAdView against the host's local ad server, driving each splash through its
 * WebView client and the "wzad" JavaScript bridge as a loaded page would. Listener callbacks are
 * recorded as short strings in events, so each test asserts the exact sequence the splash
 * reported.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.altavel.adsdk.net.ErrorCode;
import com.altavel.adsdk.webview.JavaScriptInterface;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SplashAdViewTest extends AdServerHost {
    /**
     * Shared by every listener callback, in arrival order; a failure is stored with its error code
     * appended, so assertions compare whole strings.
     */
    final List<String> events = new ArrayList<>();

    final SplashAdListener listener = new SplashAdListener() {
        public void onSplashAdShow() { events.add("show"); }
        public void onSplashAdClick() { events.add("click"); }
        public void onSplashAdDismiss() { events.add("dismiss"); }
        public void onSplashAdFailed(String msg) { events.add("failed " + msg); }
    };

    /**
     * Returns the object the splash registered on its front WebView under "wzad", letting a test
     * call bridge methods directly instead of from page JavaScript.
     */
    JavaScriptInterface bridge(SplashAdView splash) {
        return (JavaScriptInterface) shadowOf(splash.frontWebView).getJavascriptInterface("wzad");
    }

    @Test
    public void splashShowsWhenItsPageFinishesAndSplashDismissEndsIt() {
        SplashAdView splash = new SplashAdView(activity, parent, APPID, listener);
        waitFor(() -> splash.frontWebView != null);
        // The splash request the server received carries "adt":4.
        assertTrue(server.requests().get(0).contains("\"adt\":4"));
        // Simulating the page load is what attaches the WebView to the parent; for this ad type no
        // show event is recorded, so events ends holding only the two dismissals.
        shadowOf(splash.frontWebView).getWebViewClient().onPageFinished(splash.frontWebView, "");
        assertSame(splash.frontWebView, parent.getChildAt(0));
        bridge(splash).splashDismiss();
        bridge(splash).splashFinish();
        assertEquals(List.of("dismiss", "dismiss"), events);
    }

    @Test
    public void splashOfAnotherTypeReportsItsShowThroughTheBridge() {
        // With the slot's adt set to 0, finishing the page reports show itself and then asks the
        // page for its impression url through getShowUrl.
        server.set(APPID, "splash", "adt", "0");
        SplashAdView splash = new SplashAdView(activity, parent, APPID, listener);
        waitFor(() -> splash.frontWebView != null);
        shadowOf(splash.frontWebView).getWebViewClient().onPageFinished(splash.frontWebView, "");
        assertEquals(List.of("show"), events);
        assertEquals("javascript:getShowUrl()", shadowOf(splash.frontWebView).getLastLoadedUrl());
        bridge(splash).setShowUrl(server.base() + "/track/jsimp");
        // Handing the bridge a url leads to exactly one hit on the slot's impression url.
        waitFor(() -> hits("/track/imp?app=appid1&slot=splash") == 1);
    }

    @Test
    public void deferredSplashShowsOnShowSplashAndAClickOpensTheLandingPage() {
        // Built without a parent, the splash only loads; nothing is attached until showSplash
        // names the container.
        SplashAdView splash = new SplashAdView(activity, APPID, listener);
        boolean[] loaded = new boolean[1];
        splash.loadAd(() -> loaded[0] = true);
        waitFor(() -> loaded[0]);
        splash.showSplash(parent);
        assertSame(splash.frontWebView, parent.getChildAt(0));
        bridge(splash).adWebClick("");
        Intent page = nextActivity();
        assertEquals(AdActivity.class.getName(), page.getComponent().getClassName());
        // The landing page opens as AdActivity in a new task.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(List.of("click"), events);
    }

    @Test
    public void noAdReachesOnSplashAdFailed() {
        // An app id the server doesn't know makes the request fail asynchronously with
        // AD_NOT_FOUND.
        new SplashAdView(activity, parent, "unknown", listener);
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("failed " + ErrorCode.AD_NOT_FOUND.getCode()), events);
    }

    @Test
    public void aSecondRequestWithinSixSecondsIsRefused() {
        new SplashAdView(activity, parent, APPID, listener);
        new SplashAdView(activity, parent, APPID, listener);
        // There is no waitFor here: the refusal is reported during the second constructor, before
        // the first request has produced any event.
        assertEquals(List.of("failed " + ErrorCode.APP_FREQUENCY_LIMIT.getCode()), events);
    }
}
