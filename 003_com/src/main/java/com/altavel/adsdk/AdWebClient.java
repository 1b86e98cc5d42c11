/*
 * Runs an ad WebView. Each page start other than about:blank notifies the callback, queues the
 * ad's click tracking URLs and then routes the URL. HTTP(S) links that point to an APK become a
 * download record whose id is handed to DownloadService; other HTTP(S) links open AdActivity with
 * the ad's tracking lists. setAdEntity must be called before pages load, because onPageStarted
 * reads the entity inside a try block that only logs failures.
 */
package com.altavel.adsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

public class AdWebClient extends WebViewClient {

	private Context context;
	/**
	 * Public so callers can attach it directly; every use checks it for null first.
	 */
	public WZAdWebViewCallback callback;
	private AdEntity adEntity;
	/** for Download Apk **/
	private DownloadService.DownloadBinder mDownloadBinder;
	
	public AdWebClient(Context context) { 
		this.context = context;
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	public void setAdEntity(AdEntity adEntity){
		this.adEntity = adEntity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (null != callback) {
			callback.onWebViewLoadFinish(view);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		SDKLog.e("AdWebClient onPageStarted", " "+url);
		// about:blank loads skip the callback, tracking and routing entirely.
		if (url.equals("about:blank")) {
			return;
		}
		if (null != callback) {
			callback.onPageStarted();
		}
		
		try {
			// Runs on every non-blank page start, before any routing, and Constants.click_send
			// keeps the list last sent.
			sendTrack(adEntity.click);
			Constants.click_send = adEntity.click;
			
			Uri destinationURI = Uri.parse(url);
			SDKLog.e("AdWebClient onPageStarted "+destinationURI.getPath(), destinationURI.getScheme()+" "+url);
			// getScheme returns null for a relative URL; the exception that follows is caught
			// below, and nothing is routed.
			String scheme = destinationURI.getScheme().toLowerCase();
			if (!scheme.equals("http") && !scheme.equals("https")) {
			}
			else {
				String path = destinationURI.getPath().toLowerCase();
				if (path.endsWith(".apk") || Utils.isAPK(url)) {
					// The record is inserted first so the service receives its database id rather
					// than the ad fields.
					long id = insertDownloadRecord(context, adEntity);
					Intent mIntent = new Intent(context.getApplicationContext(), DownloadService.class);
					mIntent.putExtra("action", "b");
					mIntent.putExtra("id", id);
					mIntent.putExtra("dtimes", adEntity.dtimes);
					context.getApplicationContext().startService(mIntent);
					// Started and bound on the application context so the download does not depend
					// on this client's context.
					context.getApplicationContext().bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
					Utils.showToast(context, "正在下载中...请稍候!");
				}
				else {
					Intent intent = new Intent(context, AdActivity.class);
					intent.putExtra("st", adEntity.st);
					intent.putExtra("url", url);
					if (!TextUtils.isEmpty(adEntity.dplink)) {
						intent.putExtra("dplink", adEntity.dplink);
					}
					if (!adEntity.downsucc.isEmpty()) {
						intent.putExtra("downsucc ", adEntity.downsucc);
					}
					if (!adEntity.installsucc.isEmpty()) {
						intent.putExtra("installsucc", adEntity.installsucc);
					}
					if (!adEntity.appactive.isEmpty()) {
						intent.putExtra("appactive", adEntity.appactive);
					}
					
					if (adEntity.kt.size() > 0) {
						intent.putExtra("kt", adEntity.kt);
					}
					
					intent.putExtra("dtimes", adEntity.dtimes);
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPageStarted(view, url, favicon);
	}

	/**
	 * Shared by all page starts; mDownloadBinder is set only here and cleared on disconnect.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			mDownloadBinder = (DownloadService.DownloadBinder) service;
			// The download runs as a started service: the binding is released at once, so no page start keeps one.
			context.getApplicationContext().unbindService(this);
		}

		public void onServiceDisconnected(ComponentName name) {
			mDownloadBinder = null;
		}
	};

	/**
	 * Builds a Record from the ad's landing URL, package and joined tracking lists, and returns
	 * the id that DatabaseUtils.insertRecord gives it. Install and activation trackers are also
	 * saved in preferences under the landing URL, and a failure there is ignored so the record is
	 * still written.
	 */
	public long insertDownloadRecord(Context context, AdEntity ad) {
		Record record = new Record();
		record.setUrl(ad.lpg);
		record.setPkgName(ad.pkg);
		record.setCname(Utils.list2String(ad.cname));
		record.setIaction(ad.iaction);
		record.setDownsucc(Utils.list2String(ad.downsucc));
		
		try {
			// Only non-empty joined lists are stored, so an ad with no install trackers leaves
			// both preferences and record untouched.
			if (!Utils.stringIsEmpty(Utils.list2String(ad.installsucc))) {
				PreferencesHelper.getInstance(context).savaInstallsucc(record.getUrl(), Utils.list2String(ad.installsucc));
				record.setInstallsucc(Utils.list2String(ad.installsucc));
			}
			if (!Utils.stringIsEmpty(Utils.list2String(ad.appactive))) {
				PreferencesHelper.getInstance(context).savaAppactive(record.getUrl(), Utils.list2String(ad.appactive));
				record.setAppactive(Utils.list2String(ad.appactive));
			}
		} catch (Throwable e) {
		}
		
		record.setApkmd5(ad.md5);
		record.setSin(ad.sin);
		record.setRpt(ad.rpt);
		record.setAppname(ad.appname);
		record.setAppicon(ad.appicon);
		return DatabaseUtils.insertRecord(context, record);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load every URL itself, so all routing happens in
		// onPageStarted.
		return false;
	}
	
	
	/**
	 * 点击上报
	 */
	public void sendTrack(ArrayList<String> clickArrayList) {
		SDKLog.e("INFO", this.getClass().getName() + "onpagestart-click: 上报");
		try {
			// Each URL goes to the head of the HttpUtil queue; a null list throws here and is only
			// logged.
			for (String url : clickArrayList) {
				HttpUtil.AddTaskToQueueHead(url, 257,new ClickParser(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
	
	
}
