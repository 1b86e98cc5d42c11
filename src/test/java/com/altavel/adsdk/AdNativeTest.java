/*
 * Tests AdNative feed ads against the server set up by AdServerHost: loading an ad for an appid,
 * showing and clicking it, and the error paths. The listener appends each delivered ad and each
 * failure message to two lists. load waits until either list is non-empty. showAndClick then
 * reports a display and a click by the ad's index and returns the landing-page intent the click
 * started. Tests that load twice clear ads in between, because load always returns the first
 * element.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.altavel.adsdk.info.NativeAdInfo;
import com.altavel.adsdk.net.ErrorCode;
import com.altavel.adsdk.utils.DatabaseUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AdNativeTest extends AdServerHost {
    final List<NativeAdInfo> ads = new ArrayList<>();
    final List<String> errors = new ArrayList<>();

    final AdNativeListener listener = new AdNativeListener() {
        public void onAdRecieved(String msg, NativeAdInfo adInfo) { ads.add(adInfo); }
        public void onAdFailed(String msg) { errors.add(msg); }
    };

    /**
     * Returns null when only an error arrived. ads is never cleared here, so a second call returns
     * the earlier ad unless the test clears the list.
     */
    NativeAdInfo load(String appid) {
        AdNative.getInstance().init(activity.getApplicationContext(), appid, listener);
        AdNative.getInstance().loadAdNativeData(listener);
        waitFor(() -> !ads.isEmpty() || !errors.isEmpty());
        return ads.isEmpty() ? null : ads.get(0);
    }

    /** Shows and clicks the ad as the host does, and returns the landing page it opened. */
    Intent showAndClick(NativeAdInfo ad) {
        AdNative.getInstance().onDisplay(ad.getIndex());
        // The four ints are the down point 10,20 and the up point 11,21. With click type 1 they
        // reappear in the clickid request as down=10x20&up=11x21.
        AdNative.getInstance().setOnClickListener(ad.getIndex(), 10, 20, 11, 21);
        Intent page = nextActivity();
        assertEquals(AdActivity.class.getName(), page.getComponent().getClassName());
        // init received the application context, and starting an activity from a non-activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        waitFor(() -> hits("/track/imp") == 1 && hits("/track/click") == 1);
        return page;
    }

    @Test
    public void nativeAdIsDeliveredReportedOnDisplayAndAClickOpensTheLandingPage() {
        NativeAdInfo ad = load(APPID);
        assertEquals("Stand-in feed ad", ad.getTitle());
        // The first request body the server received must ask for an ad 300 wide.
        assertTrue(server.requests().get(0).contains("\"adw\":300"));
        assertTrue(showAndClick(ad).getStringExtra("url").startsWith(server.base() + "/lpg?app=appid1&slot=feed"));
    }

    @Test
    public void clickTypeOneOpensTheLandingPageOfTheClickIdAnswer() {
        // With clktype 1, the click first requests a click id. The landing URL then carries
        // clickid=cid1 taken from that answer, and exactly one such request is made.
        server.set(APPID, "feed", "clktype", "1");
        String url = showAndClick(load(APPID)).getStringExtra("url");
        assertTrue(url, url.contains("clickid=cid1"));
        assertEquals(1, hits("/clickid?app=appid1&slot=feed&down=10x20&up=11x21"));
    }

    @Test
    public void aClickTypeOneClickPutsItsClickIdInItsOwnRecordOnly() {
        server.set(APPID, "feed", "clktype", "1");
        long earlier = showAndClick(load(APPID)).getLongExtra("sq_id", -1);
        ads.clear();
        // The second load answers cid2. Its click must write cid2 only into the record keyed by
        // its own clickid request URL, never into the earlier click's record found through its
        // sq_id extra.
        AdNative.getInstance().setOnClickListener(load(APPID).getIndex(), 10, 20, 11, 21);
        assertTrue(nextActivity().getStringExtra("url").contains("clickid=cid2"));
        assertFalse(DatabaseUtils.getRecordById(activity, earlier).getDownsucc().contains("cid2"));
        String request = server.base() + "/clickid?app=appid1&slot=feed&down=10x20&up=11x21";
        assertTrue(DatabaseUtils.getRecord(activity, request).getDownsucc().contains("cid=cid2"));
    }

    @Test
    public void theDeprecatedActivityClickOpensTheLandingPage() {
        load(APPID);
        AdNative.getInstance().setOnClickListener(activity);
        assertEquals(AdActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void anAdLoadedWithoutAListenerLetsTheNextLoadRequest() {
        // With the ad cleared and no listener, the first load delivers to nobody. onDisplay(0) is
        // retried on every pass until the ad exists, and a later load with a listener must still
        // request and deliver.
        AdNative.getInstance().clear();
        AdNative.getInstance().setAdNativeListener(null);
        AdNative.getInstance().init(activity.getApplicationContext(), APPID);
        AdNative.getInstance().loadAdNativeData();
        waitFor(() -> {
            AdNative.getInstance().onDisplay(0); // reported once the ad has come
            return hits("/track/imp") > 0;
        });
        assertEquals("Stand-in feed ad", load(APPID).getTitle());
    }

    @Test
    public void noAdReachesOnAdFailed() {
        // An appid the server does not serve produces the "no ad for appid" message.
        load("unknown");
        assertTrue(errors.get(0).startsWith("no ad for appid 'unknown'"));
    }

    @Test
    public void anAdDeniedToThisDeviceIsRefused() {
        // denypkg names this app's own package, so the ad is refused and PKG_RULE_LIMIT is the
        // only error reported.
        server.set(APPID, "feed", "ctrl.denypkg", "\"" + activity.getPackageName() + "\"");
        load(APPID);
        assertEquals(List.of(ErrorCode.PKG_RULE_LIMIT.getCode()), errors);
    }
}
