/*
 * Configures a WebView for showing ad pages and bridges page scripts to the ad listeners through a
 * JavaScriptInterface registered under the name "wzad". The touch listener records the press and
 * release coordinates of each gesture. On release it rewrites the ad's lpg through Utils.replaceXY
 * and hands the same four values to the bridge. When the bridge reports a click through
 * onWebViewClick, the view notifies its WZAdWebViewCallback and sends the click report URLs, with
 * those coordinates, through a ReportRule. setAd must run first for the ad's own lpg and click
 * URLs to be used.
 */
package com.altavel.adsdk.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.altavel.adsdk.AdBannerListener;
import com.altavel.adsdk.InterstitialAdListener;
import com.altavel.adsdk.InterstitialAdStateListener;
import com.altavel.adsdk.SplashAdListener;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.info.DeviceInfo;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

public class WZAdWebView extends WebView implements JavaScriptInterface.WebViewOnClickCallBack,
		DownloadListener, View.OnTouchListener {
	/**
	 * Notified first in onWebViewClick, with isClick true; it may stay null, in which case only
	 * the report is sent.
	 */
	private WZAdWebViewCallback webClick;
	/**
	 * Assigned only through setAd with a non-null entity; each touch release rewrites its lpg in
	 * place, feeding the previous result back into replaceXY.
	 */
	public AdEntity ad;
	/**
	 * These keep the values from the most recent gesture until the next one, so a click reported
	 * later uses them; before any touch they are 0.
	 */
	float downX, downY;// 按下时的xy坐标
	float upX, upY;// 抬起时的xy坐标

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public WZAdWebView(final Context context) {
		super(context);
		// 加载广告需要的webview设置
		setAnimationCacheEnabled(true);
		setDrawingCacheEnabled(true);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setVerticalScrollbarOverlay(false);
		android.webkit.CookieManager.getInstance().setAcceptCookie(true);
		WebSettings webSettings = getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// 根据屏幕密度选择缩放
		int densityDpi = DeviceInfo.densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		default:
			break;
		}
		webSettings.setDefaultZoom(zoomDensity);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSaveFormData(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLightTouchEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setBlockNetworkLoads(false);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// The database path under the app's own data directory is set only on releases older than
		// KitKat.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			String dir = "/data/data/" + context.getPackageName()
					+ "/databases/";
			webSettings.setDatabasePath(dir);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Insecure images and media still load on a secure page; insecure scripts do not.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// set cache size
		final long cacheSize = 80 * 1024 * 1024;// 80m
		webSettings.setAppCacheMaxSize(cacheSize);
		// set render level
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// The bridge is created before any listener or ad can be attached, because every setter
		// below forwards to it.
		jsAgent = new JavaScriptInterface(context);
		jsAgent.setWebViewOnClickCallBack(this);
		this.addJavascriptInterface(jsAgent, "wzad");
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		setDownloadListener(this);
		setOnTouchListener(this);
	}

	/**
	 * This returns false so the WebView still gets every event for its own scrolling and link
	 * handling; only DOWN and UP are recorded.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX(); // 按下位置的X坐标
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			upX = event.getX(); // 抬起位置的X坐标
			upY = event.getY();
			// 拿到替换好点击坐标跳转页面

			if (null != ad) {
				// The URL is rewritten on release, so it holds this gesture's coordinates before
				// the page's script reports the click.
				ad.lpg = replace(ad.lpg);

			}
			// This runs on every release, even when no ad is set, so the bridge always has the
			// last gesture's coordinates.
			jsAgent.setTouchCoordinate(downX, downY, upX, upY);

			break;
		}

		return false;
	}

	/**
	 * Fills lpg with the last recorded coordinates, passing this class's name as the last
	 * argument.
	 */
	private String replace(String origin) {
		return Utils.replaceXY(origin, downX, downY, upX, upY,
				this.getClass().getName());
	}

	public void setBannerListener(AdBannerListener listener) {
		if (jsAgent != null)
			jsAgent.setBannerListener(listener);
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		if (jsAgent != null)
			jsAgent.setInterstitialAdListener(listener);
	}

	public void setSplashListener(SplashAdListener listener) {
		if (jsAgent != null)
			jsAgent.setSplashAdListener(listener);
	}

	public void setInterstitialAdStateListener(String adid,
			InterstitialAdStateListener listener) {
		if (jsAgent != null)
			jsAgent.setInterstitialAdStateListener(adid, listener);
	}

	/**
	 * A null entity is ignored and the previous ad stays in place for both this view and the
	 * bridge.
	 */
	public void setAd(AdEntity entity) {
		if (jsAgent != null && null != entity) {
			this.ad = entity;
			jsAgent.setAd(entity);
		}
	}

	JavaScriptInterface jsAgent;


	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {

	}

	/**
	 * Called by the bridge when the page reports a click; reportUrls come from the page and are
	 * merged with the ad's own click URLs.
	 */
	@Override
	public void onWebViewClick(View v, ArrayList<String> reportUrls,
			String gdtClickId) {
		// Any throw stops the later steps silently; for example, if the callback throws, no report
		// is sent, and the error never reaches the bridge.
		try {
			if (webClick != null)
				webClick.onWebViewClick(this, true);
			// This starts from the ad's click list when there is one, otherwise an empty list, and
			// then merges in the URLs from the page.
			ArrayList<String> reportClick = new ArrayList<String>();
			if (ad != null && ad.click != null) {
				reportClick = ad.click;
			}
			reportClick = Utils.getReportUrls(reportClick, reportUrls);
			ReportRule rule = new ReportRule.Builder()
					.arrayList(reportClick)
					.sendTypeId(524)
					.change_WH(Utils.getRigthWH(getContext()),
							Utils.getErroWH(getContext()),
							Utils.getViewLocation(WZAdWebView.this))
					.clickXY(downX, downY, upX, upY).setIsfxy(ad.isfxy)
					.setGdtClickId(gdtClickId).build();
			rule.sendReportTrack();
		} catch (Throwable e) {

		}
	}

	public void setWebClick(WZAdWebViewCallback webCallBack) {
		this.webClick = webCallBack;
	}
}
