/*
 * Exposes methods that page JavaScript calls for a displayed ad. setShowUrl reports impressions,
 * adWebClick notifies the banner, splash and interstitial listeners and then opens the ad's
 * target, and splashDismiss and splashFinish close a splash. setAd must run before any JS click,
 * since click handling reads ad, last_lpg and sqId. When ad.clktype is 1, a click first requests a
 * click id through HttpUtil, and onResult or onError resumes it with openMethod. openMethod
 * chooses, by deep link and ad.act, among launching an app, starting a download, opening a browser
 * view or opening AdActivity, then passes the click URLs to WebViewOnClickCallBack.
 */
package com.altavel.adsdk.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.calbetor.utils.LogUtil;
import com.altavel.adsdk.AdActivity;
import com.altavel.adsdk.AdBannerListener;
import com.altavel.adsdk.AdNativeListener;
import com.altavel.adsdk.Constants;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.InterstitialAd;
import com.altavel.adsdk.InterstitialAdListener;
import com.altavel.adsdk.InterstitialAdStateListener;
import com.altavel.adsdk.SplashAdListener;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.gdService;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.parser.ParserTags;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.AppUtils;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

/**
 * 封装在webView里面的js,调用方法给js
 *
 */
public class JavaScriptInterface implements TaskEntity.OnResultListener
{

	private AdNativeListener adNativeListener;

	private SplashAdListener splashAdListener;
	private InterstitialAdListener interstitialAdListener;
	private InterstitialAdStateListener interstitialAdStateListener;
	private AdBannerListener adBannerListener;

	private Context mContext;

	public void setWebViewOnClickCallBack(
			WebViewOnClickCallBack webViewOnClickCallBack) {
		this.webViewOnClickCallBack = webViewOnClickCallBack;
	}

	private WebViewOnClickCallBack webViewOnClickCallBack;


	public JavaScriptInterface(Context context)
	{
		super();
		mContext = context;
	}

	public void setBannerListener(AdBannerListener adBannerListener)
	{
		this.adBannerListener = adBannerListener;
	}

	public void setSplashAdListener(SplashAdListener splashAdListener) {
		this.splashAdListener = splashAdListener;
	}

	public void setInterstitialAdListener(
			InterstitialAdListener interstitialAdListener)
	{
		this.interstitialAdListener = interstitialAdListener;
		try
		{
			// Only the first interstitial listener is copied into the static
			// InterstitialAd.interstitialAdCloseListener; later calls leave it as it is.
			if (InterstitialAd.interstitialAdCloseListener == null)
			{
				InterstitialAd.interstitialAdCloseListener = interstitialAdListener;
			}
		}
		catch (Throwable e)
		{
			Log.e(this.getClass().getName(), "setInterstitialAdListener erro. ",
					e);
		}
	}

	public void setInterstitialAdStateListener(String appid,
			InterstitialAdStateListener interstitialAdStateListener)
	{
		this.appid = appid;
		this.interstitialAdStateListener = interstitialAdStateListener;
	}

	public void setAdNativeListener(AdNativeListener adNativeListener)
	{
		this.adNativeListener = adNativeListener;
	}

	private AdEntity ad;
	private String appid;
	private String last_lpg;
	private long sqId=-1L;
	private String clickUrlStr;
	/**
	 * -999 marks touch points not yet set; setTouchCoordinate stores the down (dx, dy) and up (ux,
	 * uy) points that are passed to Utils.replaceXY with the landing URL.
	 */
	private float dx = -999.0F, dy = -999.0F, ux = -999.0F, uy = -999.0F;

	public void setTouchCoordinate(float dx, float dy, float ux, float uy)
	{
		this.dx = dx;
		this.dy = dy;
		this.ux = ux;
		this.uy = uy;
	}


	public void setAd(AdEntity adEntity)
	{
		this.ad = adEntity;
		// last_lpg starts as the landing URL and may be replaced by the fetched target in
		// onResult; each openMethod call runs it through replaceXY again.
		last_lpg=ad.lpg;
		try {
			// This record id is the sqId that onResult fills with the click id and that the
			// default branch sends as sq_id.
			sqId=Utils.insertDownloadRecord(mContext, adEntity);
		} catch (Throwable e1) {}
	}
	@JavascriptInterface
	public void setShowUrl(String sendReportUrlStr)
	{
		try{
			ArrayList<String> reportUrls = new ArrayList<String>();
			if (ad!=null&&ad.imp!=null) {
				reportUrls=ad.imp;
			}

			// The ad's impression list, or an empty list when there is no ad or imp, is merged
			// with the list built from the JS string before the type 523 report goes out.
			reportUrls=	Utils.getReportUrls(reportUrls, Utils.string2List(sendReportUrlStr));

		new ReportRule.Builder().setIsfxy(ad.isfxy)
							.arrayList(reportUrls).sendTypeId(523).build().sendReportTrack();
		}
		catch(Exception e)
		{
			LogUtil.e(e.toString());
		}
	}



	@JavascriptInterface
	public void adWebClick(String clickUrl)
	{
		// Kept so that onResult and onError can pass the page's click URLs on after the
		// asynchronous click-id request.
		this.clickUrlStr =clickUrl;
		if (adBannerListener != null)
		{
			adBannerListener.onAdClick();
		}
		if (splashAdListener != null)
		{
			splashAdListener.onSplashAdClick();
		}
		// An empty appid selects the plain interstitial listener; a set appid selects the state
		// listener, called with that appid.
		if (Utils.stringIsEmpty(appid))
		{
			if (interstitialAdListener != null)
			{
				interstitialAdListener.onInterstitialAdClick();
			}
		}
		else
		{
			if (interstitialAdStateListener != null)
			{
				interstitialAdStateListener.onInterstitialAdClick(appid);
			}
		}
		changeUrlAndLpgByClikType(clickUrl);
	}

	private void changeUrlAndLpgByClikType(String clickUrl)
	{
		LogUtil.d(clickUrl);
		// For clktype 1, opening waits: the landing URL with the touch points applied is queued at
		// the head of HttpUtil's queue with a GdtParser, and this object receives the result. Any
		// other value opens at once with an empty click id.
		if (ad.clktype==1) {
			// 先请求点击ID，结果在onResult中处理
			String url = Utils.replaceXY(ad.lpg, dx, dy, ux, uy, getClass().getName());
			GdtParser parser = new GdtParser();
			HttpUtil.AddTaskToQueueHead(url, Constants.MSG_REQUES_LPG,
					parser, this);
		}
		else {

			openMethod(clickUrl, "");
		}
	}

	private void openMethod(String clickUrl, String clickid) {
		try {
			last_lpg= Utils.replaceXY(last_lpg, dx, dy, ux, uy, this.getClass().getName());
			// A deep link that some app can handle takes precedence over every act value. It is
			// launched, the kt list is reported as type 523 with the touch points, and the
			// callback gets the click URLs before the method returns. If no app handles the link,
			// or the launch throws, the act branches run.
			if (!TextUtils.isEmpty(ad.dplink)) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.dplink));
					if (Utils.deviceCanHandleIntent(mContext, intent)) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						mContext.startActivity(intent);
						new ReportRule.Builder().clickXY(dx, dy, ux, uy)
								.setIsfxy(ad.isfxy).arrayList(ad.kt).sendTypeId(523)
								.build().sendReportTrack();
						if (webViewOnClickCallBack != null) {
							ArrayList<String> reportUrls = Utils.string2List(clickUrl);
							webViewOnClickCallBack.onWebViewClick(null,
									reportUrls, clickid);
						}
						return;
					}
				} catch (Exception e) {
					LogUtil.e(e.toString());
				}
			}

			// act 2: a last_lpg that looks like an APK gets a new record, its URL is set to
			// last_lpg and the download starts; anything else opens in AdActivity with a freshly
			// inserted sq_id.
			if (ad.act == 2) {
				// 启动下载时，需要先保存本地数据库
				if (last_lpg.endsWith(".apk")
						|| Utils.isAPK(last_lpg)) {
					try {
						long id=Utils.insertDownloadRecord(mContext, ad);
						DatabaseUtils.updateRecordUrl(mContext, last_lpg, id);
						Intent intent = new Intent(mContext.getApplicationContext(),
								DownloadService.class);
						intent.putExtra("action", "b");
						intent.putExtra("id", id);
						intent.putExtra("dtimes", ad.dtimes);
						mContext.getApplicationContext().startService(intent);
						if (!Utils.isServiceExisted(mContext, DownloadService.class
								.getName())) {
							intent = new Intent(mContext.getApplicationContext(),
									gdService.class);
							intent.putExtra("action", "b");
							intent.putExtra("id", id);
							intent.putExtra("dtimes", ad.dtimes);
							mContext.getApplicationContext()
									.startService(intent);
						}
					} catch (Throwable e) {
						Log.d(getClass().getName(),
								"start download err.", e);
					}

					Utils.showToast(mContext, "正在下载中...请稍候!");

				} else {
					Intent intent = new Intent(mContext, AdActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("url", last_lpg);
					intent.putExtra("dtimes", ad.dtimes);
					if (!TextUtils.isEmpty(ad.dplink)) {
						intent.putExtra("dplink", ad.dplink);
					}
					if (!Utils.stringIsEmpty(ad.ad_type)) {
						intent.putExtra(ParserTags.ad_type, ad.ad_type);
					}
					try {
						sqId = Utils.insertDownloadRecord(mContext, ad);
					} catch (Throwable e1) {

					}
					intent.putExtra("sq_id", sqId);
					intent.putExtra("btnid", ad.btnid);
					intent.putExtra("btnsz", ad.btnsz);
					mContext.startActivity(intent);

				}
			} else if (ad.act == 3) {// 唤醒app
				// act 3 launches the installed package ad.pkg. When it is not installed, a
				// download starts on a new record, and unlike act 2, updateRecordUrl is not
				// called.
				if (AppUtils.isPkgInstalled(mContext,
						ad.pkg)) {
					Intent intent = mContext.getPackageManager()
							.getLaunchIntentForPackage(ad.pkg);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);

				} else {
					try {
						// 启动下载时，需要先保存本地数据库
						long id = Utils.insertDownloadRecord(mContext, ad);
						Intent intent = new Intent(mContext.getApplicationContext(),
								DownloadService.class);
						intent.putExtra("action", "b");
						intent.putExtra("id", id);
						intent.putExtra("dtimes", ad.dtimes);
						mContext.getApplicationContext().startService(intent);
						if (!Utils.isServiceExisted(mContext, DownloadService.class
								.getName())) {
							intent = new Intent(mContext.getApplicationContext(),
									gdService.class);
							intent.putExtra("action", "b");
							intent.putExtra("id", id);
							intent.putExtra("dtimes", ad.dtimes);
							mContext.getApplicationContext()
									.startService(intent);
						}
					} catch (Throwable e) {
						Log.d(getClass().getName(),
								"start download err.", e);
					}

					Utils.showToast(mContext, "正在下载中...请稍候!");
				}

			}else if (ad.act == 4) {
				// act 4 hands last_lpg to whatever activity handles ACTION_VIEW for that URI.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri content_url = Uri.parse(last_lpg);
				intent.setData(content_url);
				mContext.startActivity(intent);

			} else {
				// The do/while(false) lets each handled case break out to the final callback: a
				// launchable deep link first, then an APK download, and otherwise AdActivity.
				do {
					if (!TextUtils.isEmpty(ad.dplink)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.dplink));
						if (Utils.deviceCanHandleIntent(mContext, intent)) {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							mContext.startActivity(intent);
							break;
						}
					}

					// This test is looser than the act 2 test: any last_lpg ending in "apk" or
					// containing ".apk", such as "x.apk?v=1", counts.
					if (last_lpg.endsWith("apk") || last_lpg.contains(".apk") || Utils.isAPK(last_lpg)) {
						try {
							// 启动下载时，需要先保存本地数据库
							long id = Utils.insertDownloadRecord(mContext, ad);
							DatabaseUtils.updateRecordUrl(mContext, last_lpg, id);
							Intent intent = new Intent(mContext.getApplicationContext(),
									DownloadService.class);
							intent.putExtra("action", "b");
							intent.putExtra("id", id);
							intent.putExtra("dtimes", ad.dtimes);
							mContext.getApplicationContext().startService(intent);
							if (!Utils.isServiceExisted(mContext, DownloadService.class
									.getName())) {
								intent = new Intent(mContext.getApplicationContext(),
										gdService.class);
								intent.putExtra("action", "b");
								intent.putExtra("id", id);
								intent.putExtra("dtimes", ad.dtimes);
								mContext.getApplicationContext()
										.startService(intent);
							}
						} catch (Throwable e) {
							LogUtil.e(e.toString());
						}
						Utils.showToast(mContext, "正在下载中...请稍候!");
						break;
					}

					Intent intent = new Intent(mContext, AdActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


					if (!TextUtils.isEmpty(ad.dplink)) {
						intent.putExtra("dplink", ad.dplink);
					}
					intent.putExtra("dtimes", ad.dtimes);

					intent.putExtra("url", last_lpg);
					intent.putExtra("st", ad.st);
					if (ad.kt.size() > 0) {
						intent.putExtra("kt", ad.kt);
					}
					// Here sq_id is the sqId from setAd or onResult, not a new insert as in act 2.
					intent.putExtra("sq_id", sqId);
					if (!Utils.stringIsEmpty(ad.ad_type)) {
						intent.putExtra(ParserTags.ad_type, ad.ad_type);
					}
					intent.putExtra("btnsz", ad.btnsz);
					intent.putExtra("btnid", ad.btnid);
					mContext.startActivity(intent);
				} while (false);
			}

			// Every path that neither returns early nor throws ends here, so the click URLs reach
			// the callback with the fetched click id or an empty one.
			if (webViewOnClickCallBack != null) {
				ArrayList<String> reportUrls = Utils.string2List(clickUrl);
				webViewOnClickCallBack
						.onWebViewClick(null, reportUrls, clickid);
			}

		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
	}

	public interface WebViewOnClickCallBack
    {
		public void onWebViewClick(View view, ArrayList<String> reportUrls, String clickid);
	}

	@JavascriptInterface
	public void splashDismiss() {
		if (splashAdListener != null)
		{
			splashAdListener.onSplashAdDismiss();
		}
	}

	@JavascriptInterface
	public void splashFinish() {
		// This has the same effect as splashDismiss: both end in onSplashAdDismiss.
		if (splashAdListener != null)
		{
			splashAdListener.onSplashAdDismiss();
		}
	}

	@Override
	public void onResult(Object res)
	{
		String clickid="";
		TaskEntity task=(TaskEntity)res;
		if(Constants.MSG_REQUES_LPG==task.taskId) {
			GdtEntity entity = (GdtEntity) task.outObject;
			// With ret "0" and a click id, __CLICK_ID__ is filled in the JS click URL, in
			// ad.lpgclick and ad.lpgclose, and in the sqId record's install, activation and
			// download-success URLs; the record is then written back.
			if (!TextUtils.isEmpty(entity.getRet()) && entity.getRet().equals("0")) {
				if (!TextUtils.isEmpty(entity.getClickid()) && null!=ad) {
					clickUrlStr=clickUrlStr.replaceAll("__CLICK_ID__", entity.getClickid());
					ad.lpgclick=Utils.replaceClickId(ad.lpgclick, entity.getClickid());
					ad.lpgclose=Utils.replaceClickId(ad.lpgclose, entity.getClickid());
					Record record = DatabaseUtils.getRecordById(mContext, sqId);
					record.setInstallsucc(record.getInstallsucc().replaceAll("__CLICK_ID__", entity.getClickid()));
					record.setAppactive(record.getAppactive().replaceAll("__CLICK_ID__", entity.getClickid()));
					record.setDownsucc(record.getDownsucc().replaceAll("__CLICK_ID__", entity.getClickid()));
					DatabaseUtils.updateRecord(mContext, record, sqId);
					// The response's target link, chosen by ad.noxy, becomes last_lpg. For a click
					// id of 42, "…?cid=__CLICK_ID__" becomes "…?cid=42".
					last_lpg=entity.getDstlink(ad.noxy);
					if (last_lpg.contains("__CLICK_ID__")) {
						last_lpg=last_lpg.replaceAll("__CLICK_ID__",  entity.getClickid());
					}

					clickid=entity.getClickid();

				}
			}
			// openMethod runs in every case; without a usable response, last_lpg stays the landing
			// URL and clickid stays empty.
			openMethod(clickUrlStr,  clickid);
		}
	}

	@Override
	public void onError(Object res) {
		TaskEntity task=(TaskEntity)res;
		if(Constants.MSG_REQUES_LPG==task.taskId) {
			// A failed click-id request still opens the ad, using the landing URL and no click id.
			openMethod(clickUrlStr, "");
		}
	}
}
