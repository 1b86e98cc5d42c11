/*
 * Shows an ad page in a WebView with script, cookies, DOM storage and databases turned on, and
 * with a JavaScriptInterface bridge that reports clicks back. Touch handling stores the down and
 * up coordinates of each gesture, writes them into the ad's landing URL and hands them to the
 * bridge. When the bridge reports a click, the filtered tracking URLs get the same coordinates and
 * are queued for sending. setAd must run before the first ACTION_UP, because onTouchEvent reads
 * ad.lpg.
 */
package com.altavel.adsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

public class WZAdWebView extends WZWebView implements WebViewOnClickCallBack,
		DownloadListener {

	/**
	 * Told about each reported click before any tracking URL is queued. It may stay null, and then
	 * it is skipped.
	 */
	private WZAdWebViewCallback webClick;

	/**
	 * Coordinates of the latest gesture, set only on ACTION_DOWN and ACTION_UP. replace() and the
	 * bridge read them.
	 */
	float dx, dy, ux, uy;

	@SuppressLint("NewApi")
	public WZAdWebView(Context context) {
		super(context);
		this.setAnimationCacheEnabled(true);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setAnimationCacheEnabled(true);
		this.setDrawingCacheEnabled(true);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(true);
		setVerticalScrollbarOverlay(true);

		CookieManager.getInstance().setAcceptCookie(true);
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSaveFormData(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLightTouchEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setBlockNetworkImage(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			String dir = "/data/data/" + context.getPackageName()
					+ "/databases/";
			webSettings.setDatabasePath(dir);
		}
		webSettings.setAppCacheMaxSize(80 * 1024 * 1024);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setScrollBarSize(2);
		}

		this.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

		this.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
		SDKLog.e(getClass().getName(), "xxxxx-初始化JavaScriptInterface");
		// The bridge is built on every API level, even where it is not exposed to the page, so the
		// listener setters and setAd below still reach it.
		jsAgent = new JavaScriptInterface(context);
		// Before 4.2 every public method of the bridge, reflection included, is open to the page's script.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			this.addJavascriptInterface(jsAgent, "wzad");
		}

		// Page clicks come back through onWebViewClick on this view.
		jsAgent.setWebViewOnClickCallBack(this);

		// Downloads are only logged; nothing is fetched.
		this.setDownloadListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/*
		 * 触控 整体分为3个阶段分别是按下,移动和抬起 处理方法如下： 按下：event.getAction() ==
		 * MotionEvent.ACTION_DOWN 移动：event.getAction() == MotionEvent.ACTION_MOVE
		 * 拾起：event.getAction() == MotionEvent.ACTION_UP 特殊情况：当按下和拾起事件相隔太小会出现两个事件 取消：
		 * event.getAction() == MotionEvent.ACTION_CANCEL
		 * 获取坐标：event.getX()和event.getY()
		 */
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dx = event.getX();
			dy = event.getY();
			break;
		// MOVE and CANCEL are ignored, so a gesture that ends in CANCEL leaves the coordinates
		// from the earlier DOWN and UP unchanged here.
		case MotionEvent.ACTION_UP:
			ux = event.getX();
			uy = event.getY();
			// For example, down at (10,20) and up at (12,22) passes 10, 20, 12, 22 to
			// Utils.replaceXY for the landing URL and again to the bridge.
			ad.lpg = replace(ad.lpg);
			jsAgent.setTouchCoordinate(dx, dy, ux, uy);
			SDKLog.e("WZAdWebView:", "replace-lpg坐标替换:" + ad.lpg);
			break;
		}
		// The event always goes on to WebView handling, so the page still gets the touch.
		return super.onTouchEvent(event);
	}

	String replace(String url) {
		SDKLog.e(getClass().getName(), "replace-坐标" + dx + ":" + dy + ":" + ux
				+ ";" + uy);
		// Passes the stored coordinates and this class name to Utils.replaceXY.
		return Utils.replaceXY(url, dx, dy, ux, uy, getClass().getName());
	}

	JavaScriptInterface jsAgent;
	public AdEntity ad;

	/**
	 * Each listener setter only forwards to the bridge.
	 */
	public void setBannerListener(AdBannerListener l) {
		if (jsAgent != null)
			jsAgent.setBannerListener(l);
	}

	public void setInterstitialAdListener(InterstitialAdListener l) {
		if (jsAgent != null)
			jsAgent.setInterstitialAdListener(l);
	}

	public void setSplashListener(SplashAdListener l) {
		if (jsAgent != null)
			jsAgent.setSplashAdListener(l);
	}

	public void setInterstitialAdStateListener(String appid,
			InterstitialAdStateListener l) {
		if (jsAgent != null)
			jsAgent.setInterstitialAdStateListener(appid, l);
	}

	public void setAd(AdEntity ad) {
		if (jsAgent != null){
			// The ad is kept here, for touch rewriting, and on the bridge together, and only when
			// the bridge exists.
			this.ad = ad;
			jsAgent.setAd(ad);
		}
	}

	@Override
	public void onWebViewClick(ArrayList<String> list) {
		// The list is filtered against Constants.click_send, then each URL left is given the
		// latest gesture's coordinates before it is sent.
		list = Utils.filterClickData(list, Constants.click_send);
		SDKLog.e("info", "WZAdWebView--点击上报--:");
		if (webClick != null)
			webClick.onWebViewClick(this);
		for (String value : list) {
			sendTrack(replace(value));
		}
	}

	public void sendTrack(String url) {
		try {
			SDKLog.e("info", "WZAdWebView-url--点击上报--:" + url);
			// The URL goes to the head of HttpUtil's queue with a ClickParser. Any exception is
			// printed and swallowed, so one bad URL does not stop the loop in onWebViewClick.
			HttpUtil.AddTaskToQueueHead(url,
					257, new ClickParser(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		SDKLog.e("onDownloadStart", url + " " + userAgent + " "
				+ contentDisposition + " " + mimetype + " " + contentLength);

	}

	public void setWebClick(WZAdWebViewCallback webClick) {
		this.webClick = webClick;
	}
}
