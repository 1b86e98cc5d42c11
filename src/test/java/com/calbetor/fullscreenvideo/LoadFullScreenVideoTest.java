/*
 * Runs LoadFullScreenVideo against AdServerHost's ad server with appid1 and the cvideo slot. load
 * requests and caches the ad, showFullScreenVideoAd starts the portrait or landscape video screen,
 * and each test then drives that screen by hand. Robolectric neither draws nor times the player,
 * so surfaceReady hands the texture view a surface and run advances the main looper in step with
 * real time. The shared listener turns each callback into a word in events, and its close callback
 * also finishes the screen.
 */
package com.calbetor.fullscreenvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;

import com.altavel.adsdk.AdActivity;
import com.altavel.adsdk.AdServerHost;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.net.ErrorCode;
import com.altavel.adsdk.utils.MD5Util;
import com.altavel.adsdk.webview.WZAdWebView;
import com.calbetor.activity.AdLandScapeVideoActivity;
import com.calbetor.activity.AdVideoActivity;
import com.calbetor.activity.BaseActivity;
import com.calbetor.builder.AdSlot;
import com.calbetor.listener.OnFullScreenVideoAdListener;
import com.calbetor.video.jmvideoplay.JMMediaManager;
import com.calbetor.video.jmvideoplay.Jmvd;
import com.calbetor.video.jmvideoplay.JmvdMgr;
import com.calbetor.widget.CustomRoundButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.StubAdServer;

public class LoadFullScreenVideoTest extends AdServerHost {
    private final List<String> events = new ArrayList<>();
    private final OnFullScreenVideoAdListener listener = new OnFullScreenVideoAdListener() {
        public void onFullScreenVideoAdReady() { events.add("ready"); }
        public void onFullScreenVideoAdShow() { events.add("show"); }
        public void onFullScreenVideolAdClick(boolean first) { events.add("click"); }
        // Close finishes the screen itself, so a test can check isFinishing right after the close
        // button is tapped.
        public void onFullScreenVideoAdClose(BaseActivity screen) { events.add("close"); screen.finishActivity(); }
        public void onFullScreenVideoAdComplete() { events.add("complete"); }
        public void onFullScreenVideoAdFail(String msg) { events.add("fail " + msg); }
    };

    @Test
    public void cachedVideoPlaysCountsDownShowsTheLandingPageReportsAndCloses() throws Exception {
        LoadFullScreenVideo loader = load();
        assertEquals(Arrays.asList("ready"), events);
        assertTrue(loader.isFullScreenVideoReady());
        // The player uses the downloaded copy, stored under DownloadService.DL_PATH plus the MD5
        // of the video URL, so the media info is registered on that path: 10000 ms long, no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownloadService.DL_PATH
                + MD5Util.getMD5(server.base() + StubAdServer.VIDEO)), new ShadowMediaPlayer.MediaInfo(10000, 0));

        loader.showFullScreenVideoAd(activity);
        // Read right after show, before the screen is created, so the same player is checked for
        // its close button later.
        Jmvd player = JmvdMgr.getCurrentjmvd();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdVideoActivity.class.getName(), shown.getComponent().getClassName());
        AdVideoActivity screen = open(AdVideoActivity.class, shown).get();
        WZAdWebView page = find(screen.getWindow().getDecorView(), WZAdWebView.class);
        // Until the video ends, the landing page web view is hidden and the close button is gone.
        assertFalse(page.isShown());
        assertEquals(View.GONE, player.getCloseButton().getVisibility());

        surfaceReady();
        // run(0.5) moves the looper 10 ms for each 20 ms slept. run(2) moves it 40 ms, so the 10 s
        // video reaches completion in about 5 s of real time, within run's 20 s limit.
        run(0.5, () -> hit("/track/imp?"));
        run(2, () -> events.contains("complete"));
        assertEquals(View.VISIBLE, player.getCloseButton().getVisibility());
        // After completion the page is shown and has loaded the ad's /lpg link.
        assertTrue(page.isShown());
        assertEquals(server.base() + "/lpg?app=appid1&slot=cvideo", shadowOf(page).getLastLoadedUrl());

        ((AdVideoActivity) shadowOf(page).getJavascriptInterface("wzad")).downloadlpg();
        // downloadlpg, called through the page's wzad bridge, which is the screen itself, starts
        // AdActivity and fires the click callback.
        assertEquals(AdActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        player.getCloseButton().performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("ready", "show", "complete", "click", "close"), events);
        // The video and landing-page reports are awaited last, after the callback order has been
        // checked.
        run(1, () -> hit("/track/vs?") && hit("/track/vc?") && hit("/track/lpgclick?") && hit("/track/lpgclose?"));
    }

    @Test
    public void videoFailingItsChecksumIsNotReady() throws Exception {
        // With vmd5 replaced, the check of the cached file fails: the only callback is fail with
        // the SDK's message, and the ad is not ready.
        server.set("appid1", "cvideo", "videoext.vmd5", "\"00000000000000000000000000000000\"");
        LoadFullScreenVideo loader = load();
        assertEquals(Arrays.asList("fail 缓存失败"), events);
        assertFalse(loader.isFullScreenVideoReady());
    }

    @Test
    public void landscapeScreenBridgeDownloadsTheAppWithTheAdsRetries() throws Exception {
        // act, ctrl.dtimes and ctrl.autoscreen are raw JSON overrides of the served ad.
        server.set("appid1", "cvideo", "act", "2");
        server.set("appid1", "cvideo", "ctrl.dtimes", "3");
        server.set("appid1", "cvideo", "ctrl.autoscreen", "1");
        LoadFullScreenVideo loader = load();
        // The landscape qualifier is set only after loading, yet the landscape screen opens, so
        // the screen is chosen at show time.
        RuntimeEnvironment.setQualifiers("+land");
        loader.showFullScreenVideoAd(activity);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdLandScapeVideoActivity.class.getName(), shown.getComponent().getClassName());
        AdLandScapeVideoActivity screen = open(AdLandScapeVideoActivity.class, shown).get();
        WZAdWebView page = find(screen.getWindow().getDecorView(), WZAdWebView.class);

        ((AdLandScapeVideoActivity) shadowOf(page).getJavascriptInterface("wzad")).downloadlpg();
        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // downloadlpg on the landscape screen starts DownloadService with the ad's dtimes, 3, in
        // its extras.
        assertEquals(3, download.getIntExtra("dtimes", 0));
        screen.finishActivity();
        assertTrue(screen.isFinishing());
        // Finishing the screen still sends the lpgclose report.
        run(1, () -> hit("/track/lpgclose?"));
    }

    @Test
    public void clickIdRedirectKeepsTheLandingLinkAsTheAdsNoxySays() throws Exception {
        // clktype 1 makes the served landing link a /clickid request, whose answer carries the
        // destination and the click id.
        server.set("appid1", "cvideo", "clktype", "1");
        server.set("appid1", "cvideo", "ctrl.noxy", "1");
        load().showFullScreenVideoAd(activity);
        AdVideoActivity screen = open(AdVideoActivity.class, shadowOf(activity).getNextStartedActivity()).get();
        WZAdWebView page = find(screen.getWindow().getDecorView(), WZAdWebView.class);

        // Simulates the page navigating to its landing link. The opened url must carry
        // clickid=cid1 and, with noxy 1, no &s= part.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.base() + "/lpg?app=appid1&slot=cvideo");
        run(1, () -> shadowOf(screen).peekNextStartedActivity() != null);
        String url = shadowOf(screen).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.startsWith(server.base() + "/lpg?") && url.contains("clickid=cid1") && !url.contains("&s="));
    }

    @Test
    public void adDroppedForItsDeepLinkLetsTheNextLoadStart() throws Exception {
        // With no app for the link and no landing page, the first load fails with APP_NOT_FOUND's
        // code.
        server.set("appid1", "cvideo", "dplink", "\"standin://open\"");
        server.set("appid1", "cvideo", "lpg", "\"\"");
        LoadFullScreenVideo loader = load();
        server.set("appid1", "cvideo", "dplink", "\"\"");
        // The same loader, with the deep link cleared, must load again and report ready, so the
        // dropped ad did not leave the loader blocked.
        loader.loadFullScreenVideoAd(new AdSlot.Builder(activity, "appid1").build(), listener);
        run(1, () -> events.size() == 2);
        assertEquals(Arrays.asList("fail " + ErrorCode.APP_NOT_FOUND.getCode(), "ready"), events);
    }

    @Test
    public void clickIdAdOpensItsLandingPageFromTheInfoBoxOfBothScreens() throws Exception {
        // The server numbers click ids across all requests, so the portrait screen gets cid1 and
        // the later landscape one gets cid2. Both screens show the info box button with white
        // text.
        server.set("appid1", "cvideo", "clktype", "1");
        server.set("appid1", "cvideo", "ctrl.autoscreen", "1");
        load().showFullScreenVideoAd(activity);
        AdVideoActivity screen = open(AdVideoActivity.class, shadowOf(activity).getNextStartedActivity()).get();
        CustomRoundButton button = find(screen.getWindow().getDecorView(), CustomRoundButton.class);
        assertEquals(Color.WHITE, button.getCurrentTextColor());
        screen.downloadlpg();
        run(1, () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("url").contains("clickid=cid1"));

        // Cleared so that load waits for the second load's own callback.
        events.clear();
        server.set("appid1", "cvideo", "adw", "1280"); // a landscape video has the info box
        server.set("appid1", "cvideo", "adh", "720");
        RuntimeEnvironment.setQualifiers("+land");
        load().showFullScreenVideoAd(activity);
        AdLandScapeVideoActivity land = open(AdLandScapeVideoActivity.class, shadowOf(activity).getNextStartedActivity()).get();
        button = find(land.getWindow().getDecorView(), CustomRoundButton.class);
        assertEquals(Color.WHITE, button.getCurrentTextColor());
        land.downloadlpg();
        run(1, () -> shadowOf(land).peekNextStartedActivity() != null);
        assertTrue(shadowOf(land).getNextStartedActivity().getStringExtra("url").contains("clickid=cid2"));
    }

    private LoadFullScreenVideo load() throws InterruptedException {
        // Requests a 720 by 1280 ad for appid1 and waits at real speed for the first callback,
        // ready or fail.
        LoadFullScreenVideo loader = new LoadFullScreenVideo();
        loader.loadFullScreenVideoAd(new AdSlot.Builder(activity, "appid1").setImageAcceptedSize(720, 1280).build(), listener);
        run(1, () -> !events.isEmpty());
        return loader;
    }

    /** What the display does for a shown TextureView, which Robolectric doesn't draw. */
    private static void surfaceReady() {
        // Calls the listener the player registered, as a display would when the surface appears,
        // at 720 by 1280. It must follow show, once the texture view exists.
        JMMediaManager.textureView.getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 1280);
    }

    /** Runs the main looper until done, its clock going speed times as fast as the player's real-time timer. */
    private void run(double speed, BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms of real time and advances the looper by 20 × speed ms: 10 ms at
        // 0.5, 40 ms at 2. The loop gives up after 20 s of real time.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (20 * speed)));
        }
        // On timeout the message lists the events and the server hits, to show how far the run
        // got.
        assertTrue(events + " " + server.hits(), done.getAsBoolean());
    }
}
