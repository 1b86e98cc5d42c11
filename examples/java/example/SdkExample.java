/*
 * A single JUnit test that drives the SDK step by step on Robolectric's main looper. waitFor polls
 * a Condition and idles the looper between sleeps, so the SDK's queued callbacks get to run. hit
 * checks the server's recorded GET paths by prefix, and describe prints the view tree. The banner
 * part finishes before the interstitial starts, and the interstitial's load, ready, show and
 * impression steps each wait on the one before.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.altavel.adsdk.AdBannerListener;
import com.altavel.adsdk.AdManager;
import com.altavel.adsdk.AdView;
import com.altavel.adsdk.Constants;
import com.altavel.adsdk.InterstitialAd;
import com.altavel.adsdk.InterstitialAdActivity;
import com.altavel.adsdk.InterstitialAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import adserver.StubAdServer;

/**
 * A host app's screen with Robolectric as Android's host: starts the SDK, points it at the stand-in ad server, shows a
 * banner AdView, loads an interstitial and shows it when it is ready, and prints the requests the server got, the
 * listener callbacks and what the screens hold. Robolectric's WebView runs no page: where a page would finish loading,
 * this does it. Run: mvn -q -B test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	/**
	 * The same id goes to the SDK, to the ads and to the StubAdServer, and it appears in the
	 * impression paths checked below.
	 */
	private static final String APPID = "demoappid";

	/** The host's banner; its page is reached only to finish loading it as a browser would. */
	static class HostAdView extends AdView {
		HostAdView(Context context, String appid) {
			super(context, appid);
		}

		/**
		 * frontWebView is reachable only from a subclass. The test reads it to finish the page
		 * load itself.
		 */
		WebView page() {
			return frontWebView;
		}
	}

	/** The host's interstitial; its page is reached only to finish loading it as a browser would. */
	static class HostInterstitialAd extends InterstitialAd {
		HostInterstitialAd(Context context, String appid) {
			super(context, appid);
		}

		WebView page() {
			return frontWebView;
		}
	}

	@Test
	public void run() throws Exception {
		StubAdServer server = new StubAdServer(0, APPID);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		AdManager.getInstance().initAdManager(activity, APPID);
		// Points both SDK hosts at server.base(), after initAdManager has run.
		Constants.X_HOST = server.base();
		Constants.V_HOST = server.base();

		// Banner: a 60 dp high slot at the top of the screen
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		FrameLayout slot = new FrameLayout(activity);
		screen.addView(slot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (60 * activity.getResources().getDisplayMetrics().density)));
		HostAdView banner = new HostAdView(activity, APPID);
		// One-element arrays act as holders a listener can set while the lambdas passed to waitFor
		// read them.
		final boolean[] bannerShown = {false};
		banner.setAdListener(new AdBannerListener() {
			@Override
			public void onAdShow(Object info) {
				System.out.println("banner listener  onAdShow");
				bannerShown[0] = true;
			}

			@Override
			public void onAdClick() {
				System.out.println("banner listener  onAdClick");
			}

			@Override
			public void onAdError(String error) {
				System.out.println("banner listener  onAdError " + error);
			}
		});
		slot.addView(banner);
		activity.setContentView(screen);
		// Runs the looper until onAdShow has set the flag, or until waitFor gives up.
		waitFor(() -> bannerShown[0]);
		WebView bannerPage = banner.page();
		// Calls onPageFinished on the WebViewClient the SDK installed, since Robolectric never
		// loads a page.
		shadowOf(bannerPage).getWebViewClient().onPageFinished(bannerPage, "");
		// Matching by prefix lets the check pass whatever query parameters follow the slot.
		waitFor(() -> hit(server, "/track/imp?app=" + APPID + "&slot=banner"));
		System.out.println("screen  " + describe(activity.getWindow().getDecorView().findViewById(android.R.id.content)));

		// Interstitial: load, show when ready
		HostInterstitialAd interstitial = new HostInterstitialAd(activity, APPID);
		final boolean[] ready = {false};
		interstitial.setInterstitialAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialAdReady() {
				System.out.println("interstitial listener  onInterstitialAdReady");
				ready[0] = true;
			}

			@Override
			public void onInterstitialAdShow() {
				System.out.println("interstitial listener  onInterstitialAdShow");
			}

			@Override
			public void onInterstitialAdClick() {
				System.out.println("interstitial listener  onInterstitialAdClick");
			}

			@Override
			public void onInterstitialAdFailed(String error) {
				System.out.println("interstitial listener  onInterstitialAdFailed " + error);
			}

			@Override
			public void onInterstitialAdClose() {
				System.out.println("interstitial listener  onInterstitialAdClose");
			}
		});
		interstitial.loadInterstitialAd();
		// The interstitial's WebView exists only once loading has got far enough, so the test
		// waits for it first.
		waitFor(() -> interstitial.page() != null);
		WebView page = interstitial.page();
		shadowOf(page).getWebViewClient().onPageFinished(page, "");
		waitFor(() -> ready[0]);
		// Shows the ad only if the SDK itself reports it ready, not just on the listener's flag.
		if (interstitial.isInterstitialAdReady()) {
			interstitial.showInterstitialAd(activity);
		}
		// Robolectric records the intent from startActivity without launching anything, so the
		// test builds InterstitialAdActivity from that intent.
		Intent started = shadowOf(activity).getNextStartedActivity();
		Activity shown = Robolectric.buildActivity(InterstitialAdActivity.class, started).setup().get();
		// Runs the work the new screen posted while it was set up.
		idle();
		// the SDK reports the impression when its screen shows
		waitFor(() -> hit(server, "/track/imp?app=" + APPID + "&slot=interst"));
		System.out.println("interstitial screen  " + describe(shown.getWindow().getDecorView().findViewById(android.R.id.content)));

		// requests() and hits() are printed separately, one as recorded requests and the other as
		// GET paths.
		for (String request : server.requests()) {
			System.out.println("ad server got  " + request);
		}
		for (String hit : server.hits()) {
			System.out.println("ad server got  GET " + hit);
		}
		server.close();
	}

	/**
	 * True when any recorded GET path starts with the prefix.
	 */
	private static boolean hit(StubAdServer server, String prefix) {
		for (String hit : server.hits()) {
			if (hit.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private interface Condition {
		boolean met();
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	private static void waitFor(Condition condition) throws InterruptedException {
		// 500 passes of 20 ms make the 10 s limit. On timeout it simply returns, and the test
		// carries on.
		for (int i = 0; i < 500 && !condition.met(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, on this thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view tree: class names, sizes and what a WebView loaded. */
	private static String describe(View view) {
		// Each entry reads "ClassName WxH". A WebView adds its last loaded HTML cut to 90
		// characters plus "...", and a ViewGroup adds its children in brackets, described
		// recursively.
		StringBuilder sb = new StringBuilder(view.getClass().getSimpleName())
				.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
		if (view instanceof WebView) {
			ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
			if (data != null) {
				sb.append(" html=").append(data.data.length() > 90 ? data.data.substring(0, 90) + "..." : data.data);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			sb.append(" [");
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(i > 0 ? ", " : "").append(describe(group.getChildAt(i)));
			}
			sb.append(']');
		}
		return sb.toString();
	}
}
