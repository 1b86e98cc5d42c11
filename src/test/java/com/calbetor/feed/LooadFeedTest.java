/*
 * Drives LooadFeed against the ad server that AdServerHost runs. Each test loads ads through a
 * FeedSlot, then checks the ad requests and tracking hits the server recorded, along with the
 * callbacks and intents the SDK produced. The load listener fills the shared ads list or the fail
 * field. load waits until one of them is set, while start only fires the load, so a test can
 * change state while a batch is in flight. The video tests share static player state, which is
 * cleared before each test and released after it.
 */
package com.calbetor.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.altavel.adsdk.AdActivity;
import com.altavel.adsdk.AdServerHost;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.net.ErrorCode;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.calbetor.activity.AdVideoActivity;
import com.calbetor.builder.FeedSlot;
import com.calbetor.listener.OnFeedListener;
import com.calbetor.listener.OnFeedVideoListener;
import com.calbetor.video.jmvideoplay.JMMediaManager;
import com.calbetor.video.jmvideoplay.JMUtils;
import com.calbetor.video.jmvideoplay.JMobVideoPlayer;
import com.calbetor.video.jmvideoplay.Jmvd;
import com.calbetor.video.jmvideoplay.JmvdMgr;
import com.calbetor.widget.progress.LVCircularRing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adserver.StubAdServer;

/** Job 10: feed ads from the stand-in ad server, their view's reports and clicks, and the feed video. */
public class LooadFeedTest extends AdServerHost {
    /**
     * Ads handed to onSuccess, appended in order. start clears the list, so within one load it
     * only grows.
     */
    private final List<JMobFeedAd> ads = new ArrayList<>();
    /**
     * Callback names in call order. Tests compare the whole toString, so an extra or reordered
     * callback fails the test.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Message from onFail. null means no failure yet, which is what load's wait and the assertNull
     * checks rely on.
     */
    private String fail;

    @Before
    public void setUp() {
        JmvdMgr.clearFullScreenVideo(); // a video screen of another test may have left one, and its texture view
        // The field is static. A view left by an earlier test would let playFeedVideo's wait for a
        // texture view pass before this test's player has set one.
        JMMediaManager.textureView = null;
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so players a video test leaves behind do
        // not reach the next test.
        Jmvd.releaseAllVideos();
    }

    /**
     * Returns once either callback has fired, and the caller then checks ads or fail.
     */
    private void load(String appid, String slotType, int count, boolean autoPlay) {
        start(appid, slotType, count, autoPlay);
        waitFor(() -> !ads.isEmpty() || fail != null);
    }

    /**
     * Clears ads and fail first, so a result from an earlier load cannot satisfy the next wait.
     * Tests that change server or preference state during a batch call this directly and do their
     * own waiting.
     */
    private void start(String appid, String slotType, int count, boolean autoPlay) {
        ads.clear();
        fail = null;
        // The listener appends rather than replaces, so a second onSuccess call would show up as
        // extra ads.
        new LooadFeed().initLoad(new FeedSlot.Builder(activity, appid).setAdCount(count).setSlotType(slotType)
                .setAutoPlay(autoPlay).build(), new LooadFeed.LooadFeedListener() {
            @Override
            public void onSuccess(List<JMobFeedAd> ad) {
                ads.addAll(ad);
            }

            @Override
            public void onFail(String msg) {
                fail = msg;
            }
        });
    }

    /**
     * Loads one autoplay feed ad and attaches a listener that logs show and click into events. The
     * size check stops a test from going on with a failed load.
     */
    private JMobFeedAd loadOne() {
        load(APPID, "feed", 1, true);
        assertEquals(1, ads.size());
        JMobFeedAd ad = ads.get(0);
        ad.getAdView().setOnFeedListener(new OnFeedListener() {
            @Override
            public void onFeedClick(boolean first, JMobFeedAd feedAd) {
                events.add("click");
            }

            @Override
            public void onFeedShow(boolean first, JMobFeedAd feedAd) {
                events.add("show");
            }
        });
        return ad;
    }

    @Test
    public void feedLoadDeliversOneAdPerSlotCount() {
        // One ad request goes out per requested ad: a count of 3 gives three request bodies, the
        // last still carrying the slot id, and three ads.
        load(APPID, "feed", 3, true);
        assertEquals(3, ads.size());
        assertEquals(3, server.requests().size());
        assertTrue(server.requests().get(2).contains("\"slotid\":\"feed\""));
        // The server serves IMAGE for both the ad image and the icon, so both URLs are base plus
        // that path.
        assertEquals(server.base() + StubAdServer.IMAGE, ads.get(0).getAdUrl());
        assertEquals(server.base() + StubAdServer.IMAGE, ads.get(0).getAdIconUrl());
        assertNotNull(ads.get(2).getAdView());
    }

    @Test
    public void emptyAppidAndNoAdReachOnFail() {
        // An empty appid fails before any request is sent, and onFail gets ErrorCode.APPID_ERRO's
        // message.
        load("", "feed", 1, true);
        assertEquals(ErrorCode.APPID_ERRO.getMessage(), fail);
        assertTrue(server.requests().isEmpty());
        // An appid the server doesn't know still sends one request per ad (2 here), and the
        // server's "no ad" message reaches onFail unchanged.
        load("unknownapp", "feed", 2, true);
        assertTrue(fail, fail.startsWith("no ad for appid"));
        assertEquals(2, server.requests().size());
    }

    @Test
    public void attachedViewReportsImpressionAndCallsOnFeedShow() {
        JMobFeedAd ad = loadOne();
        // Putting the view on screen is what triggers the impression. Once the imp hit arrives,
        // onFeedShow has fired and onFeedClick has not.
        activity.setContentView(ad.getAdView());
        waitFor(() -> hit("/track/imp?"));
        assertEquals("[show]", events.toString());
    }

    @Test
    public void clickReportsCallsOnFeedClickAndOpensLandingPage() {
        JMobFeedAd ad = loadOne();
        // A click reports /track/click, calls onFeedClick once and starts AdActivity. Its url
        // extra begins with the server's /lpg link for this appid.
        ad.getAdView().performClick();
        waitFor(() -> hit("/track/click?"));
        assertEquals("[click]", events.toString());
        Intent page = nextActivity();
        assertEquals(AdActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(server.base() + "/lpg?app=" + APPID));
    }

    /** Installs an app that opens the deep link standin://open, and returns that link's intent. */
    private Intent installDeepLinkApp() {
        // Robolectric's package manager resolves only intents it has been told about, so this
        // ResolveInfo is what makes the deep link openable. removeResolveInfosForIntent with the
        // same package undoes it.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.standin";
        app.activityInfo.name = "Main";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("standin://open"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(link, app);
        return link;
    }

    @Test
    public void clickOpensTheDeepLinkOrDownloadsTheApk() {
        installDeepLinkApp();
        // Override values are raw JSON, hence the inner quotes. With the app installed, a click
        // reports kt and starts an activity whose data is the link itself.
        server.set(APPID, "feed", "dplink", "\"standin://open\"");
        loadOne().getAdView().performClick();
        waitFor(() -> hit("/track/kt?"));
        assertEquals("standin://open", nextActivity().getDataString());

        // Second round: the deep link is now empty and the landing page is an apk file, so the
        // click starts DownloadService instead of an activity, with the action extra "b".
        server.set(APPID, "feed", "dplink", "\"\"");
        server.set(APPID, "feed", "lpg", "\"" + server.base() + "/files/app.apk\"");
        loadOne().getAdView().performClick();
        Intent download = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("b", download.getStringExtra("action"));
    }

    @Test
    public void unopenableDeepLinkWithoutLandingPageDropsTheAd() {
        // No app resolves this link here, and the landing page is empty, so the ad is dropped.
        // onFail then gets APP_NOT_FOUND's code, not its message.
        server.set(APPID, "feed", "dplink", "\"standin://open\"");
        server.set(APPID, "feed", "lpg", "\"\"");
        load(APPID, "feed", 1, true);
        assertTrue(ads.isEmpty());
        assertEquals(ErrorCode.APP_NOT_FOUND.getCode(), fail);
    }

    @Test
    public void adDroppedMidBatchForItsDeepLinkLeavesTheBatchGoingAndItsAdsDelivered() throws Exception {
        Intent link = installDeepLinkApp();
        server.set(APPID, "feed", "dplink", "\"standin://open\"");
        server.set(APPID, "feed", "lpg", "\"\"");
        start(APPID, "feed", 3, true);
        for (int i = 0; i < 1000 && server.requests().size() < 2; i++) { // the first ad is taken
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Removing the app now makes the deep link of the later ads unopenable. The batch must
        // still send all three requests and deliver the ads it kept without calling onFail.
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(link, "com.example.standin");
        waitFor(() -> !ads.isEmpty() || fail != null);
        assertNull(fail);
        assertFalse(ads.isEmpty());
        assertEquals(3, server.requests().size());
    }

    @Test
    public void hourlyLimitReachedMidBatchDeliversTheAdsCollected() {
        start(APPID, "feed", 2, true);
        // the app's failed loads reach the limit (5 a slot) while the first request is out
        PreferencesHelper.getInstance(activity).saveNcont(APPID, 5);
        // Only the first request was sent, so the batch stopped at the limit and delivered its one
        // ad instead of failing.
        waitFor(() -> !ads.isEmpty() || fail != null);
        assertNull(fail);
        assertEquals(1, ads.size());
        assertEquals(1, server.requests().size());
    }

    @Test
    public void reloadingDeliversOnlyTheNewAdsAndLeavesTheDeliveredListAlone() {
        // Each delivered list is kept as its own entry, so the test can check that a later
        // delivery does not change an earlier list.
        List<List<JMobFeedAd>> lists = new ArrayList<>();
        LooadFeed feed = new LooadFeed();
        FeedSlot slot = new FeedSlot.Builder(activity, APPID).setAdCount(1).setSlotType("fvideo").build();
        LooadFeed.LooadFeedListener keep = new LooadFeed.LooadFeedListener() {
            public void onSuccess(List<JMobFeedAd> ad) {
                lists.add(ad);
            }

            public void onFail(String msg) {
                fail = msg;
            }
        };
        feed.initLoad(slot, keep);
        waitFor(() -> lists.size() == 1);
        // A second initLoad on the same LooadFeed delivers a new list of one ad.
        feed.initLoad(slot, keep);
        waitFor(() -> lists.size() == 2);
        assertEquals(1, lists.get(1).size());
        // loadAgain must leave the list already delivered at one ad. This is checked right away
        // and again after the third delivery arrives with its own single ad.
        feed.loadAgain();
        assertEquals(1, lists.get(1).size());
        waitFor(() -> lists.size() == 3);
        assertEquals(1, lists.get(2).size());
    }

    /** Loads a feed video of this length, shows it in a list and hands it its surface; returns it playing. */
    private JMobVideoPlayer playFeedVideo(int duration) {
        // ShadowMediaPlayer prepares only data sources it has media info for. This gives the video
        // URL the requested duration in milliseconds and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base() + StubAdServer.VIDEO),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        load(APPID, "fvideo", 1, true);
        JMobVideoPlayer player = ads.get(0).getAdVideoPlayer();
        // The fvideo slot yields a video-type ad whose player the test mounts itself.
        assertEquals(JMobFeedAd.FEED_TYPE_VIDEO, ads.get(0).getAdType());
        player.setFeedVideoAdListenner(new OnFeedVideoListener() {
            public void onFeedVideoClick(boolean first, JMobFeedAd ad) {
            }

            public void onFeedVideoStart(boolean first, JMobFeedAd ad) {
                events.add("start");
            }

            public void onFeedVideoShow(boolean first, JMobFeedAd ad) {
                events.add("show");
            }

            public void onFeedVideoComplete(JMobFeedAd ad) {
                events.add("complete");
            }

            public void onFeedVideoErro(int what, int extra) {
                events.add("error");
            }
        });
        // The player is shown at 300 by 200 with nothing over it. coveredFeedVideoDoesNotPlay
        // shows that a view on top keeps it from playing.
        FrameLayout list = new FrameLayout(activity);
        list.addView(player, new FrameLayout.LayoutParams(300, 200));
        activity.setContentView(list);
        // Waits until the player has set the static texture view. setUp cleared that field, so
        // this wait only passes for this test's view.
        waitFor(() -> JMMediaManager.textureView != null);
        // no GPU here: the surface the texture view would get is handed over by the test
        JMMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(0), 300, 200);
        // vs is the video start report, and once it is hit the player must be in the playing
        // state.
        waitFor(() -> hit("/track/vs?"));
        assertEquals(Jmvd.CURRENT_STATE_PLAYING, player.currentState);
        return player;
    }

    @Test
    public void feedVideoPlaysWhenShownAndReportsStartImpressionAndCompletion() {
        JMobVideoPlayer player = playFeedVideo(3000);
        // The loading ring stays hidden once playback runs.
        assertEquals(View.INVISIBLE, find(player, LVCircularRing.class).getVisibility());
        // 1500 ms of looper time is half of the 3000 ms video, and the impression is expected by
        // then. 2000 ms more passes the end and brings completion, so the events read start, show,
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> hit("/track/imp?"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitFor(() -> hit("/track/vc?"));
        assertEquals("[start, show, complete]", events.toString());
    }

    @Test
    public void feedVideoResumedFromSavedProgressReportsItsImpression() {
        // Saves a position of 2500 ms in the 10 s video before loading. The impression must still
        // be reported, and because the looper is never advanced to the end, no completion appears.
        JMUtils.saveProgress(activity, server.base() + StubAdServer.VIDEO, 2500);
        playFeedVideo(10000);
        waitFor(() -> hit("/track/imp?"));
        assertEquals("[start, show]", events.toString());
    }

    @Test
    public void coveredFeedVideoDoesNotPlay() {
        load(APPID, "fvideo", 1, true);
        JMobVideoPlayer player = ads.get(0).getAdVideoPlayer();
        FrameLayout list = new FrameLayout(activity);
        list.addView(player, new FrameLayout.LayoutParams(300, 200));
        // The plain view added after the player lies over it in the FrameLayout, so after the
        // looper idles the player stays in the normal state.
        list.addView(new View(activity), new FrameLayout.LayoutParams(300, 200));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Jmvd.CURRENT_STATE_NORMAL, player.currentState);
    }

    @Test
    public void feedVideoTappedBeforeItPlayedOpensItsDetailScreen() {
        // With autoPlay off the player has not played, so tapping its texture container makes it
        // JmvdMgr's current player and starts AdVideoActivity, which must not finish on launch.
        load(APPID, "fvideo", 1, false);
        JMobVideoPlayer player = ads.get(0).getAdVideoPlayer();
        player.textureViewContainer.performClick();
        assertSame(player, JmvdMgr.getCurrentjmvd());
        Intent detail = nextActivity();
        assertEquals(AdVideoActivity.class.getName(), detail.getComponent().getClassName());
        assertFalse(open(AdVideoActivity.class, detail).get().isFinishing());
    }
}
