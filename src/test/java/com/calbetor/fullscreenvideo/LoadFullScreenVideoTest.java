package com.calbetor.fullscreenvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.altavel.adsdk.AdActivity;
import com.altavel.adsdk.AdManager;
import com.altavel.adsdk.Constants;
import com.altavel.adsdk.DownloadService;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class LoadFullScreenVideoTest {
    private StubAdServer server;
    private Activity host;
    private final List<String> events = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final OnFullScreenVideoAdListener listener = new OnFullScreenVideoAdListener() {
        public void onFullScreenVideoAdReady() { events.add("ready"); }
        public void onFullScreenVideoAdShow() { events.add("show"); }
        public void onFullScreenVideolAdClick(boolean first) { events.add("click"); }
        public void onFullScreenVideoAdClose(BaseActivity screen) { events.add("close"); screen.finishActivity(); }
        public void onFullScreenVideoAdComplete() { events.add("complete"); }
        public void onFullScreenVideoAdFail(String msg) { events.add("fail " + msg); }
    };

    @Before
    public void setUp() {
        server = new StubAdServer(0, "appid1");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.getInstance().initAdManager(host, "appid1");
        Constants.X_HOST = Constants.V_HOST = server.base();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.close();
    }

    @Test
    public void cachedVideoPlaysCountsDownShowsTheLandingPageReportsAndCloses() throws Exception {
        LoadFullScreenVideo loader = load();
        assertEquals(Arrays.asList("ready"), events);
        assertTrue(loader.isFullScreenVideoReady());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownloadService.DL_PATH
                + MD5Util.getMD5(server.base() + StubAdServer.VIDEO)), new ShadowMediaPlayer.MediaInfo(10000, 0));

        loader.showFullScreenVideoAd(host);
        Jmvd player = JmvdMgr.getCurrentjmvd();
        Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(AdVideoActivity.class.getName(), shown.getComponent().getClassName());
        AdVideoActivity screen = open(AdVideoActivity.class, shown);
        WZAdWebView page = find(screen.getWindow().getDecorView(), WZAdWebView.class);
        assertFalse(page.isShown());
        assertEquals(View.GONE, player.getCloseButton().getVisibility());

        surfaceReady();
        run(0.5, () -> hit("imp"));
        run(2, () -> events.contains("complete"));
        assertEquals(View.VISIBLE, player.getCloseButton().getVisibility());
        assertTrue(page.isShown());
        assertEquals(server.base() + "/lpg?app=appid1&slot=cvideo", shadowOf(page).getLastLoadedUrl());

        ((AdVideoActivity) shadowOf(page).getJavascriptInterface("wzad")).downloadlpg();
        assertEquals(AdActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        player.getCloseButton().performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("ready", "show", "complete", "click", "close"), events);
        run(1, () -> hit("vs") && hit("vc") && hit("lpgclick"));
    }

    @Test
    public void videoFailingItsChecksumIsNotReady() throws Exception {
        server.set("appid1", "cvideo", "videoext.vmd5", "\"00000000000000000000000000000000\"");
        LoadFullScreenVideo loader = load();
        assertEquals(Arrays.asList("fail 缓存失败"), events);
        assertFalse(loader.isFullScreenVideoReady());
    }

    @Test
    public void landscapeScreenBridgeDownloadsTheAppWithTheAdsRetries() throws Exception {
        server.set("appid1", "cvideo", "act", "2");
        server.set("appid1", "cvideo", "ctrl.dtimes", "3");
        load().showFullScreenVideoAd(host);
        // The parser never sets autoscreen, so the host's landscape case (autoscreen 1) is opened here.
        Intent shown = shadowOf(host).getNextStartedActivity().setClass(host, AdLandScapeVideoActivity.class);
        AdLandScapeVideoActivity screen = open(AdLandScapeVideoActivity.class, shown);
        WZAdWebView page = find(screen.getWindow().getDecorView(), WZAdWebView.class);

        ((AdLandScapeVideoActivity) shadowOf(page).getJavascriptInterface("wzad")).downloadlpg();
        Intent download = shadowOf(host.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(3, download.getIntExtra("dtimes", 0));
    }

    @Test
    public void clickIdRedirectKeepsTheLandingLinkAsTheAdsNoxySays() throws Exception {
        server.set("appid1", "cvideo", "clktype", "1");
        server.set("appid1", "cvideo", "ctrl.noxy", "1");
        load().showFullScreenVideoAd(host);
        AdVideoActivity screen = open(AdVideoActivity.class, shadowOf(host).getNextStartedActivity());
        WZAdWebView page = find(screen.getWindow().getDecorView(), WZAdWebView.class);

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.base() + "/lpg?app=appid1&slot=cvideo");
        run(1, () -> shadowOf(screen).peekNextStartedActivity() != null);
        String url = shadowOf(screen).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.startsWith(server.base() + "/lpg?") && url.contains("clickid=cid1") && !url.contains("&s="));
    }

    private LoadFullScreenVideo load() throws InterruptedException {
        LoadFullScreenVideo loader = new LoadFullScreenVideo();
        loader.loadFullScreenVideoAd(new AdSlot.Builder(host, "appid1").setImageAcceptedSize(720, 1280).build(), listener);
        run(1, () -> !events.isEmpty());
        return loader;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** What the display does for a shown TextureView, which Robolectric doesn't draw. */
    private static void surfaceReady() {
        JMMediaManager.textureView.getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 1280);
    }

    private boolean hit(String report) {
        for (String hit : server.hits()) {
            if (hit.startsWith("/track/" + report + "?")) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until done, its clock going speed times as fast as the player's real-time timer. */
    private void run(double speed, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (20 * speed)));
        }
        assertTrue(events + " " + server.hits(), done.getAsBoolean());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
