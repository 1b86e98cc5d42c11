/*
 * Intercepts page loads in an ad WebView. Each non-blank page start sends a click-track report
 * built from the ad's click list and the view's on-screen position. It then routes http/https URLs
 * either to a download service, when they look like an APK, or to AdActivity with the ad's fields
 * as extras. setContext and setAdEntity must supply the context and the ad before a page starts,
 * because onPageStarted reads both. The optional callback hears page starts and finishes, and
 * every URL still loads in the WebView itself.
 */
package com.altavel.adsdk.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altavel.adsdk.AdActivity;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.gdService;
import com.altavel.adsdk.parser.ParserTags;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.Utils;

/**
 * 自定义的webViewClient
 */
public class AdWebClient extends WebViewClient
{
	public WZAdWebViewCallback callback;
	private Context context;
	private AdEntity adEntity;
	private long sqId=-1L;

	public void setContext(Context context)
	{
		this.context=context;
	}

	public void setAdEntity(AdEntity adEntity)
	{
		this.adEntity=adEntity;
	}

	public AdWebClient(Context context)
	{
		super();
		this.context=context;

	}


	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (callback != null) {
			callback.onWebViewLoadFinish(view);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		// about:blank returns before the callback, the report and the routing, so blank loads
		// neither count as a click nor open anything.
		if(url.equals("about:blank"))
		{
			return;
		}


		if (callback != null) {
			callback.onPageStarted();
		}
		try {
			// 计算曝光区域中心点位置
			new ReportRule.Builder().arrayList(adEntity.click)
					.setIsfxy(adEntity.isfxy).sendTypeId(524)
					.change_WH(Utils.getRigthWH(context), Utils.getErroWH(context), Utils.getViewLocation(view))
					.build().sendReportTrack();
			Uri uri = Uri.parse(url);
			String protocol = uri.getScheme().toLowerCase();
			if (protocol.equals("http") || protocol.equals("https")) {
				// Either test sends the URL to download: a path ending in .apk, or Utils.isAPK on
				// the whole URL for links whose path does not end that way.
				if (uri.getPath().toLowerCase().endsWith(".apk") || Utils.isAPK(url)) {
					try {
						long id = Utils.insertDownloadRecord(context, adEntity);
						Intent intent = new Intent(context
								.getApplicationContext(), DownloadService.class);
						intent.putExtra("action", "b");
						intent.putExtra("id", id);
						intent.putExtra("dtimes", adEntity.dtimes);
						context.getApplicationContext().startService(intent);
						// DownloadService is started first; gdService gets the same extras (action
						// "b", record id, dtimes) only when DownloadService is not found running
						// afterwards.
						if (!Utils.isServiceExisted(context, DownloadService.class
								.getName())) {
							intent = new Intent(context.getApplicationContext(),
									gdService.class);
							intent.putExtra("action", "b");
							intent.putExtra("id", id);
							intent.putExtra("dtimes", adEntity.dtimes);
							context.getApplicationContext().startService(intent);
						}
					} catch (Throwable e) {}
					Utils.showToast(context, "正在下载中...请稍候!");

				} else {
					Intent intent = new Intent(context, AdActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


					intent.putExtra("st", adEntity.st);
					intent.putExtra("url", url);
					//deeplink
					if (!TextUtils.isEmpty(adEntity.dplink))
					{
						intent.putExtra("dplink", adEntity.dplink);
					}
					try {
						// If the insert throws, sqId keeps its earlier value, -1 until an insert
						// has succeeded, and that value is still sent as sq_id.
						sqId=Utils.insertDownloadRecord(context, adEntity);
						intent.putExtra("sq_id", sqId);
					} catch (Throwable e) {}
					if (adEntity.kt.size() > 0)
					{
						intent.putExtra("kt", adEntity.kt);
					}
					if (!Utils.stringIsEmpty(adEntity.ad_type)) {
						intent.putExtra(ParserTags.ad_type, adEntity.ad_type);
					}
					intent.putExtra("dtimes",adEntity.dtimes);
					context.startActivity(intent);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning false lets the WebView load every URL itself, so all routing happens in
		// onPageStarted.
		return false;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}



}
