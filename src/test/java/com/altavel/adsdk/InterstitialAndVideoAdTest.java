/*
 * Tests InterstitialAd and the VideoAd instance from loading to closing, together with
 * InterstitialAdActivity, which shows both, plus TrackingVideoView callbacks and NewsFlyView
 * drawing. Listener interfaces are implemented by recorder, a dynamic proxy that appends each call
 * to events, so tests assert on call names and arguments. Showing or playing an ad starts
 * InterstitialAdActivity. The local open takes that started intent and builds the screen from it,
 * and tests then drive its WebView, video view and close button by hand. setUp zeroes
 * AdManager.interstLastUpdate and resets the shared VideoAd state before every test.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.entity.WordsEntity;
import com.altavel.adsdk.imp.OnVideoAdStateListener;
import com.altavel.adsdk.net.ErrorCode;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.MD5Util;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.video.TrackingVideoView;
import com.altavel.adsdk.video.VideoPlayerListener;
import com.altavel.adsdk.video.flyview.NewsFlyView;
import com.altavel.adsdk.video.flyview.TextSprite;
import com.altavel.adsdk.webview.JavaScriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.StubAdServer;

public class InterstitialAndVideoAdTest extends AdServerHost {
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        AdManager.interstLastUpdate = 0;
        VideoAd.getInstance().adViewState = VideoAd.Default_State; // one instance for every test
    }

    @Test
    public void interstitialLoadsShowsReportsAndClicksThenClosesWithCallback() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, "appid1");
        ad.setInterstitialAdListener(recorder(InterstitialAdListener.class));
        ad.loadInterstitialAd();
        waitFor(() -> ad.frontWebView != null);
        // Robolectric finishes no page: the client is told as the page would
        shadowOf(ad.frontWebView).getWebViewClient().onPageFinished(ad.frontWebView, "");
        // Ready is reached only after onPageFinished, and onInterstitialAdReady must be the first
        // recorded event.
        assertTrue(ad.isInterstitialAdReady());
        assertEquals("onInterstitialAdReady", events.get(0));

        ad.showInterstitialAd(activity);
        // The show call only starts the activity. open takes that intent and builds the screen,
        // and onInterstitialAdShow is then the second event.
        InterstitialAdActivity shown = open(InterstitialAdActivity.class).get();
        assertEquals("onInterstitialAdShow", events.get(1));
        waitFor(() -> hit("/track/imp?app=appid1&slot=interst"));

        // The bridge call acts as a click inside the page. It reports the given click URL, calls
        // onInterstitialAdClick and opens the landing page.
        bridge(ad.frontWebView).adWebClick(server.base() + "/track/click?app=appid1&slot=interst");
        waitFor(() -> hit("/track/click?app=appid1&slot=interst"));
        assertTrue(events.contains("onInterstitialAdClick"));
        assertTrue(nextActivity().getStringExtra("url").startsWith(server.base() + "/lpg?app=appid1"));

        shown.closeButton.performClick();
        assertTrue(events.contains("onInterstitialAdClose"));
    }

    @Test
    public void interstitialClosedIsNotShownAgainUntilReloaded() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, APPID);
        ad.setInterstitialAdListener(recorder(InterstitialAdListener.class));
        ad.loadInterstitialAd();
        waitFor(() -> ad.frontWebView != null);
        shadowOf(ad.frontWebView).getWebViewClient().onPageFinished(ad.frontWebView, "");
        ad.showInterstitialAd(activity);
        open(InterstitialAdActivity.class).get().closeButton.performClick();

        ad.showInterstitialAd(activity); // its web view was released on close
        // The second show finds no web view, so onInterstitialAdShow has still been recorded only
        // once.
        assertEquals(1, count("onInterstitialAdShow"));
    }

    @Test
    public void interstitialDroppedForAnUnopenableDeepLinkFreesTheLoadState() throws Exception {
        // A deep link nothing can open, with an empty lpg, leaves nothing to show. The load fails
        // with APP_NOT_FOUND and adViewState returns to Default_State.
        server.set(APPID, "interst", "dplink", "\"nosuchapp://open\"");
        server.set(APPID, "interst", "lpg", "\"\"");
        InterstitialAd ad = new InterstitialAd(activity, APPID);
        ad.setInterstitialAdListener(recorder(InterstitialAdListener.class));
        ad.loadInterstitialAd();
        waitFor(() -> events.contains("onInterstitialAdFailed[" + ErrorCode.APP_NOT_FOUND.getCode() + "]"));
        assertEquals(InterstitialAd.Default_State, ad.adViewState);
    }

    @Test
    public void interstitialLoadAfterAPushAdStillBecomesReady() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, APPID);
        AdEntity pushed = new AdEntity();
        pushed.html = "<html><body>push</body></html>";
        // A push ad fills frontWebView first. The later load must replace that view, which the
        // wait detects by identity, and must still become ready.
        ad.showPushInterstitialAd(activity, pushed);
        WebView pushView = ad.frontWebView;
        ad.loadInterstitialAd();
        waitFor(() -> ad.frontWebView != pushView);
        shadowOf(ad.frontWebView).getWebViewClient().onPageFinished(ad.frontWebView, "");
        assertTrue(ad.isInterstitialAdReady());
    }

    @Test
    public void interstitialBuiltOfflineLoadsOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The ad is built while getActiveNetworkInfo is null, and the network is restored before
        // loadInterstitialAd. No event may come before the page finishes, and then only
        // onInterstitialAdReady.
        shadowOf(network).setActiveNetworkInfo(null);
        InterstitialAd ad = new InterstitialAd(activity, APPID);
        shadowOf(network).setActiveNetworkInfo(online);
        ad.setInterstitialAdListener(recorder(InterstitialAdListener.class));
        ad.loadInterstitialAd();
        assertEquals(Arrays.asList(), events);
        waitFor(() -> ad.frontWebView != null);
        shadowOf(ad.frontWebView).getWebViewClient().onPageFinished(ad.frontWebView, "");
        assertEquals(Arrays.asList("onInterstitialAdReady"), events);
    }

    @Test
    public void interstitialClosedBeforeItsWaitTimeLeavesNoTaskToRun() throws Exception {
        server.set(APPID, "video", "videoext.vurl", "\"\""); // an html ad, shown with a wait time
        VideoAd video = VideoAd.getInstance().init(activity, APPID, null);
        video.loadVideoAd();
        waitFor(video::isVideoReady);
        video.playVideoAd();
        ActivityController<InterstitialAdActivity> shown = open(InterstitialAdActivity.class);
        // The close is sent as a broadcast on the host activity, and the looper is idled so the
        // screen receives it before being destroyed.
        activity.sendBroadcast(new Intent("com.altavel.adsdk.clocseInterstitialAdActivity"));
        shadowOf(Looper.getMainLooper()).idle();
        shown.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // a task left behind throws here
    }

    @Test
    public void videoLandingPageGetsNoLocationWithoutTheUsersConsent() throws Exception {
        VideoAd video = VideoAd.getInstance().init(activity, APPID, null);
        video.loadVideoAd();
        waitFor(video::isVideoReady);
        video.playVideoAd();
        WebView page = find(open(InterstitialAdActivity.class).get().getWindow().getDecorView(), WebView.class);
        List<Boolean> given = new ArrayList<>();
        // The prompt grants nothing until the user answers. Pressing the dialog's positive button
        // then calls the callback once with allow true.
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://a.example",
                (origin, allow, retain) -> given.add(allow));
        assertEquals(Arrays.asList(), given);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), given);
    }

    @Test
    public void videoWithOnlyALandingLinkShowsItAfterItsEnd() throws Exception {
        VideoAd video = VideoAd.getInstance().init(activity, APPID, null);
        video.loadVideoAd();
        waitFor(video::isVideoReady);
        video.playVideoAd();
        InterstitialAdActivity shown = open(InterstitialAdActivity.class).get();
        // Completing a video whose only link is lpg loads that link into the screen's WebView, and
        // the screen stays open.
        shadowOf(find(shown.getWindow().getDecorView(), TrackingVideoView.class)).getOnCompletionListener().onCompletion(null);
        WebView page = find(shown.getWindow().getDecorView(), WebView.class);
        assertEquals(server.base() + "/lpg?app=appid1&slot=video", shadowOf(page).getLastLoadedUrl());
        assertFalse(shown.isFinishing());
    }

    @Test
    public void videoLoadsCachesPlaysReportsShowsLandingPageAndClosesOnce() throws Exception {
        String landing = server.base() + "/lpg?video";
        // videoext.lurl gives the landing page shown after the video, in place of the default lpg.
        server.set("appid1", "video", "videoext.lurl", "\"" + landing + "\"");
        VideoAd video = VideoAd.getInstance().init(activity, "appid1", recorder(VideoAdListener.class));
        video.loadVideoAd();
        waitFor(() -> events.contains("onVideoAdReady"));
        // The video is cached under DL_PATH, named by the MD5 of its full URL, and playback must
        // use that cached path.
        File cached = new File(DownloadService.DL_PATH + MD5Util.getMD5(server.base() + StubAdServer.VIDEO));
        assertTrue(cached.isFile());

        video.playVideoAd();
        ActivityController<InterstitialAdActivity> shown = open(InterstitialAdActivity.class);
        TrackingVideoView player = find(shown.get().getWindow().getDecorView(), TrackingVideoView.class);
        ShadowVideoView playing = shadowOf(player);
        assertEquals(cached.getPath(), playing.getVideoPath());
        // Calling onPrepared by hand starts playback tracking: onVideoAdStart is recorded and a
        // /track/vs hit follows.
        playing.getOnPreparedListener().onPrepared(null);
        assertTrue(events.contains("onVideoAdStart"));
        waitFor(() -> hit("/track/vs?app=appid1"));
        for (int second = 1; second <= 2; second++) {
            // Seeking to second * 1000 ms, that is 1000 then 2000, is followed by hits on
            // /track/pt1 and then /track/pt2.
            player.seekTo(second * 1000);
            String point = "/track/pt" + second + "?app=appid1";
            waitFor(() -> hit(point));
        }
        playing.getOnCompletionListener().onCompletion(null);
        waitFor(() -> hit("/track/vc?app=appid1"));
        WebView page = find(shown.get().getWindow().getDecorView(), WebView.class);
        assertEquals(landing, shadowOf(page).getLastLoadedUrl());

        // The close button is found by its "closebutton" tag. The click finishes the screen, and
        // the /track/lpgclose hit and the single onVideoAdClose come after destroy.
        shown.get().getWindow().getDecorView().findViewWithTag("closebutton").performClick();
        assertTrue(shown.get().isFinishing());
        shown.pause().stop().destroy();
        waitFor(() -> hit("/track/lpgclose?app=appid1"));
        assertEquals(1, count("onVideoAdClose"));
    }

    @Test
    public void keyedVideoLoadsTwoIdsPlaysEachAndAnEarlyCloseCallsBackOnce() throws Exception {
        VideoAd video = VideoAd.getInstance().init(activity, "appid1", null);
        video.setOnVideoAdStateListener(recorder(OnVideoAdStateListener.class));
        // Keyed loads report through OnVideoAdStateListener with the appid as the last argument,
        // and two ids can be ready at once.
        video.loadVideoAd("appid1");
        waitFor(() -> events.contains("onVideoAdReadySuccess[appid1]"));
        video.loadVideoAd("appid2");
        waitFor(() -> events.contains("onVideoAdReadySuccess[appid2]"));
        assertTrue(video.isVideoReady("appid1") && video.isVideoReady("appid2"));

        video.playVideoAd("appid1");
        ActivityController<InterstitialAdActivity> shown = open(InterstitialAdActivity.class);
        shadowOf(find(shown.get().getWindow().getDecorView(), TrackingVideoView.class))
                .getOnPreparedListener().onPrepared(null);
        assertTrue(events.contains("onVideoAdStart[appid1]"));
        // closed before its end by the click broadcast, then destroyed
        activity.sendBroadcast(new Intent("com.altavel.adsdk.clocseInterstitialAdActivity"));
        shadowOf(Looper.getMainLooper()).idle();
        shown.pause().stop().destroy();
        waitFor(() -> hit("/track/vi?app=appid1"));
        // 300 ms more gives a duplicate /track/vi hit time to arrive before the count of one is
        // checked.
        Thread.sleep(300);
        assertEquals(1, server.hits().stream().filter(h -> h.startsWith("/track/vi?app=appid1")).count());
        assertEquals(1, count("onVideoAdClose[appid1]"));

        video.playVideoAd("appid2");
        // Playing the second id starts the screen with uniplayappid appid2 and uses up that id's
        // readiness.
        assertEquals("appid2", nextActivity().getStringExtra("uniplayappid"));
        assertFalse(video.isVideoReady("appid2"));
    }

    @Test
    public void htmlOnlyVideoAdClosesWithCallbackAfterItsCountdown() throws Exception {
        server.set("appid1", "video", "videoext.vurl", "\"\"");
        VideoAd video = VideoAd.getInstance().init(activity, "appid1", recorder(VideoAdListener.class));
        video.loadVideoAd();
        waitFor(() -> events.contains("onVideoAdReady"));
        video.playVideoAd();
        InterstitialAdActivity shown = open(InterstitialAdActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shown.closeButton.performClick();
        assertTrue(events.contains("onVideoAdClose"));
    }

    @Test
    public void noAdAndBadChecksumReachTheFailureCallbacks() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, "appid9");
        ad.setInterstitialAdListener(recorder(InterstitialAdListener.class));
        ad.loadInterstitialAd();
        waitFor(() -> events.contains("onInterstitialAdFailed[" + ErrorCode.AD_NOT_FOUND.getCode() + "]"));

        // A vmd5 that does not match the downloaded video fails the cache check, and the video is
        // not ready afterwards.
        server.set("appid1", "video", "videoext.vmd5", "\"0123456789abcdef0123456789abcdef\"");
        VideoAd video = VideoAd.getInstance().init(activity, "appid1", recorder(VideoAdListener.class));
        video.loadVideoAd();
        waitFor(() -> events.contains("onVideoAdFailed[缓存失败]")); // the download's check failed
        assertFalse(video.isVideoReady());

        // a keyed ad with neither video nor html fails under its own id
        server.set("appid2", "video", "videoext.vurl", "\"\"");
        server.set("appid2", "video", "html", "\"\"");
        video.setOnVideoAdStateListener(recorder(OnVideoAdStateListener.class));
        video.loadVideoAd("appid2");
        // The keyed failure arrives as onVideoAdFailed with "ok" as the message and appid2 as the
        // key.
        waitFor(() -> events.contains("onVideoAdFailed[ok, appid2]"));
    }

    @Test
    public void keyedAdDroppedForAnUnopenableDeepLinkFreesTheLoadState() throws Exception {
        server.set("appid2", "video", "dplink", "\"nosuchapp://open\"");
        server.set("appid2", "video", "lpg", "\"\"");
        VideoAd video = VideoAd.getInstance().init(activity, "appid1", null);
        video.loadVideoAd("appid2");
        // Exactly one request, and the state back at Default_State, show the dropped ad frees the
        // loader without a retry.
        waitFor(() -> server.requests().size() == 1 && video.adViewState == VideoAd.Default_State);
        assertFalse(video.isVideoReady("appid2"));
    }

    @Test
    public void keyedLoadReportsToTheKeyedCallerAndKeyedPlayRecordsTheKeyedAd() {
        VideoAd video = VideoAd.getInstance().init(activity, "appid1", null);
        video.setOnVideoAdStateListener(recorder(OnVideoAdStateListener.class));
        PreferencesHelper.getInstance(activity).saveVcont("appid3", 5); // five failures in a row
        video.loadVideoAd("appid3");
        // With the saved count at 5, the keyed load fails at once, without waiting, with
        // NOT_SEND_REQUEST_ONEHOUS_LIMIT reported for appid3.
        assertTrue(events.contains("onVideoAdFailed[" + ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode() + ", appid3]"));

        video.loadVideoAd("appid1");
        waitFor(() -> events.contains("onVideoAdReadySuccess[appid1]"));
        video.playVideoAd("appid1");
        // The sq_id extra of the started screen names the database record, whose URL must be
        // appid1's video landing page.
        Record record = DatabaseUtils.getRecordById(activity, nextActivity().getLongExtra("sq_id", -1));
        assertEquals(server.base() + "/lpg?app=appid1&slot=video", record.getUrl());
    }

    @Test
    public void videoViewStillCallsBackAfterItsLastListenerWasRemoved() {
        TrackingVideoView view = new TrackingVideoView(activity);
        VideoPlayerListener listener = recorder(VideoPlayerListener.class);
        view.addCallback(listener);
        // After the only listener is removed and added again, completion must still reach it. The
        // single null argument is recorded as onVideoComplete[null].
        view.removeCallback(listener);
        view.addCallback(listener);
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals(Arrays.asList("onVideoComplete[null]"), events);
    }

    @Test
    public void flyingWordsTakeAnAddedWordAndFlyAgainAfterASpeedChange() {
        NewsFlyView words = new NewsFlyView(activity);
        parent.addView(words);
        // One word, with 60, 4 and false as given. The Canvas below records each drawText, which
        // shows what the view draws on each call.
        words.init(activity, new ArrayList<>(Arrays.asList(new WordsEntity(1, "first", "#ff8800"))), 60, 4, false);
        List<String> drawn = new CopyOnWriteArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        waitFor(() -> { words.draw(canvas); return drawn.contains("first"); });
        words.addData(new TextSprite("", "added")); // the only word is flying: the cursor is past the list's end
        waitFor(() -> { words.draw(canvas); return drawn.contains("added"); });

        words.setMax_speed(3f); // drops the flying words
        drawn.clear();
        // Any text drawn after the clear shows that words fly again at the new speed.
        waitFor(() -> { words.draw(canvas); return !drawn.isEmpty(); });
        words.stop();
    }

    /**
     * Counts exact matches only, so onVideoAdClose does not count onVideoAdClose[appid1].
     */
    private long count(String event) {
        return events.stream().filter(event::equals).count();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type) {
        // The next started activity must be of this type, or the assertion fails before any screen
        // is built.
        Intent intent = nextActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static JavaScriptInterface bridge(WebView view) {
        // "wzad" is the interface name the banner and interstitial pages call into.
        return (JavaScriptInterface) shadowOf(view).getJavascriptInterface("wzad");
    }

    /** A listener that records each call as "name" or "name[args]". */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's own methods are answered without recording: equals by identity, hashCode by
            // identity hash, and the remaining case, toString, by the interface name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            // A call without arguments records just its name, e.g. onVideoAdReady, while
            // onVideoAdFailed("ok", "appid2") records onVideoAdFailed[ok, appid2]. Every call
            // returns null, so only methods returning void or an object can be proxied.
            events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }
}
