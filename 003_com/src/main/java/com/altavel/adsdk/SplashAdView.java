/*
 * Requests, builds and shows a splash ad in a WebView, reporting the outcome through
 * SplashAdListener. loadAd checks three gates (RuleManage config, a time gap since the last
 * request, RuleManage.isSend), stamps AdManager.splashLastUpdate and queues a JSON request.
 * onResult or onError receives the reply. A received ad goes through RuleManage.Checking: adopt
 * builds the WebView from the ad HTML, and intercept reports failure. The first constructor loads
 * at once and shows the view when AdWebClient reports page finish through AdViewCallback. The
 * second only prepares state, so the caller runs loadAd(listener) and then showSplash(parent).
 * Failures raise a per-app counter and timestamp in PreferencesHelper, and a success resets them.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.calbetor.listener.OnCalbeTorLoadAdListener;
import com.calbetor.utils.LogUtil;
import com.altavel.adsdk.animation.SwitchAnime;
import com.altavel.adsdk.animation.SwitchAnimeFactory;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.info.AppInfo;
import com.altavel.adsdk.info.DeviceInfo;
import com.altavel.adsdk.info.GeoInfo;
import com.altavel.adsdk.net.ErrorCode;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.net.AltavelAdAPI;
import com.altavel.adsdk.parser.AdParser;
import com.altavel.adsdk.report.RuleCheckCallBack;
import com.altavel.adsdk.utils.HtmlUtil;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;
import com.altavel.adsdk.webview.AdWebClient;
import com.altavel.adsdk.webview.WZAdWebView;
import com.altavel.adsdk.webview.WZAdWebViewCallback;

import org.json.JSONObject;

/**
 * 开屏广告
 */

public class SplashAdView implements TaskEntity.OnResultListener {

	
	/**
	 * Sent as slotid and used as the preferences key for noadnum and noadwait.
	 */
	private String altavelSlotid = "splash";

	protected WZAdWebView frontWebView;
	private ViewGroup viewGroup;

	private AdWebClient adWebClient;

	private String altavelAppid;
	private String adLogo;
	private Context context;
	private int adSize;
	private SplashAdListener splashAdListener;
	private SplashAdView splashAdView;
	private AdEntity adEntity;
	/**
	 * -1 is passed unchanged to HtmlUtil.changeCloseTime. The setter's doc says this means no time
	 * is shown.
	 */
	private int closeTiem = -1;

	private PreferencesHelper ph;
	private OnCalbeTorLoadAdListener mOnLoadAdListener;

	public SplashAdView(Context context, ViewGroup parent, String altavelAppid,
			SplashAdListener splashAdListener) {
		// initAdView reassigns this field with the context as passed, so on this path it ends up
		// holding the caller's context, not the application context.
		this.context = context.getApplicationContext();
		this.viewGroup = parent;
		this.altavelAppid = altavelAppid;
		this.splashAdView = this;
		this.splashAdListener = splashAdListener;
		this.adSize = -1;
		initAdView(context);
	}

	/**
	 * 设置 CloseButton 为大按钮
	 * 
	 */
	public void setCLoseBtnBig() {
		// Writes a static constant, so the change affects every ad view in the process, not just
		// this one.
		Constants.CLOSE_BUTTON = 38;
	}

	private void initAdView(Context context) {
		this.context = context;
		ph = PreferencesHelper.getInstance(context);
		Utils.DeleteDownLoadContentFileByTimeInterval(context);
		AdManager.getInstance().initAdManager(context, altavelAppid);
		// -1 is the unset marker and is replaced by the fixed splash size.
		if (adSize == -1)
			this.adSize = AdSize.getFixSplash();
		adWebClient = new AdWebClient(context);
		// Routes the page-finished event to onLoadAdFinish, which attaches and shows the view.
		// That is why construction alone is enough to display the ad.
		adWebClient.callback = new AdViewCallback();
		loadAd();

	}

	public SplashAdView(final Context context, final String altavelAppid,
			final SplashAdListener splashAdListener){
		
		// This path sets no AdWebClient callback and no ph. Every ph-guarded step, including the
		// isSend gate and the counters, is skipped, and nothing is shown until showSplash is
		// called.
		this.context = context.getApplicationContext();
		this.altavelAppid = altavelAppid;
		this.splashAdView = this;
		this.splashAdListener = splashAdListener;
		this.adSize = -1;
		adWebClient = new AdWebClient(context);
		
	}
		
		public void loadAd(final OnCalbeTorLoadAdListener mLoadAdListener){
			AdManager.getInstance().initAdManager(context, altavelAppid);
			
			// A null argument keeps any listener set earlier.
			if (mLoadAdListener!=null) {
				mOnLoadAdListener = mLoadAdListener;
			}
			loadAd();
		}
		
		public void showSplash(ViewGroup parent) {
	        this.viewGroup = parent;
	        // Called before a successful load, frontWebView and adEntity are still null.
	        // onLoadAdFinish then throws and reports "onLoadAdFinish_AdView Error".
	        onLoadAdFinish();
	    }
		
	/**
	 * 播放开屏
	 */
	public void loadAd() {

		try {
			// A non-empty result is the failure reason. configRight is called a second time to
			// pass that reason to the listener.
			if (!Utils.stringIsEmpty(RuleManage.getInstance().configRight(
					context, altavelAppid))) {
				if (splashAdListener != null) {
					splashAdListener.onSplashAdFailed(RuleManage.getInstance()
							.configRight(context, altavelAppid));
				}
				return;
			}

			// Math.abs makes a backward clock change count as too soon as well. For example, a
			// request 1000 ms after the last one fails with APP_FREQUENCY_LIMIT when Constants.GAP
			// is larger than 1000.
			if (Math.abs(AdManager.splashLastUpdate - System
					.currentTimeMillis()) < Constants.GAP) {
				if (splashAdListener != null) {
					splashAdListener.onSplashAdFailed(ErrorCode.APP_FREQUENCY_LIMIT
							.getCode());
				}
				return;
			}
			
			if (ph != null) {
				if (!RuleManage.getInstance().isSend(context, "splash",
						altavelAppid)) {
					if (splashAdListener != null) {
						splashAdListener
								.onSplashAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT
										.getCode());
					}
					return;
				}
			}
			// Stamped before the request is built. The no-ad and intercept paths reset it to 0 so
			// a retry is not throttled, but onError and the parameter catch leave it set.
			AdManager.splashLastUpdate = System.currentTimeMillis();
			
			// Task id MSG_REQUES_AD must match the id that onResult and onError check.
			JSONObject post = new JSONObject();
			post.put("appid", altavelAppid);
			post.put("slotid", altavelSlotid);
			post.put("vsdk", Constants.V_SDK);
			post.put("adt", Constants.AD_TYPE_SPLASH);
			post.put("adw", AdSize.getAdWidth(adSize));
			post.put("adh", AdSize.getAdHeight(adSize));
			// Landscape is sent as dso 1. Portrait or undefined is sent as 2.
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				post.put("dso", 1);
			}else{
				post.put("dso", 2);
			}
			
			// Fills DeviceInfo.device before it is read on the next line.
			DeviceInfo.initDeviceInfo(context);
			post.put("device", DeviceInfo.device);
			post.put("app", AppInfo.app);
			// 经纬度获取
			post.put("geo", GeoInfo.loc);
			// 提交开屏广告请求

			HttpUtil.AddTaskToQueueHead(AltavelAdAPI.getInstance().getXUrl(),
					post.toString(), Constants.MSG_REQUES_AD,
					new AdParser(), this);

		} catch (Exception e) {
			// Any exception while building the request, such as a JSON put failing, is reported as
			// PARAMETER_ERR_LIMIT.
			if (splashAdListener != null) {
				splashAdListener
						.onSplashAdFailed(ErrorCode.PARAMETER_ERR_LIMIT
								.getCode());
			}
		}

	}

	@Override
	public void onResult(Object obj) {
		TaskEntity task = (TaskEntity) obj;
		// Results for other task ids are ignored.
		if (task.taskId == Constants.MSG_REQUES_AD) {
			AdEntity adEntity = (AdEntity) task.outObject;
			// A res of 0 is treated as an ad being returned; any other value goes to the no-ad
			// branch.
			if (adEntity.res == 0) {
				try {
					if (ph != null) {
						ph.savaNoadnum(altavelSlotid, adEntity.noadnum);
						ph.savaNoadwait(altavelSlotid, adEntity.noadwait);
					}
					adEntity.ad_type = "splash";
				} catch (Throwable e) {
					LogUtil.e(e.toString());
				}
				// RuleManage decides between adopt and intercept. Both callbacks work on the local
				// adEntity from the reply.
				RuleManage.getInstance().Checking(context, adEntity,
						new RuleCheckCallBack() {

							@Override
							public void adopt() {
								try {
									LogUtil.d(adEntity.dplink);
									// With a deep link, the ad is kept if some app can open it. If
									// not, it is dropped with APP_NOT_FOUND when lpg is empty or
									// equals the link. Otherwise it goes on and is shown with its
									// landing page.
									if (!TextUtils.isEmpty(adEntity.dplink)) {
										Intent it = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(adEntity.dplink));
										if (Utils.deviceCanHandleIntent(context, it)) {
											LogUtil.d("has deep link app");
										} else if (TextUtils
												.isEmpty(adEntity.lpg)
												|| adEntity.dplink
														.equalsIgnoreCase(adEntity.lpg)) {

											if (splashAdListener != null) {
												splashAdListener
														.onSplashAdFailed(ErrorCode.APP_NOT_FOUND
																.getCode());
											}
											LogUtil.d("drop it ");
											return;
										}
									}
								} catch (Exception e) {
									LogUtil.e(e.toString());
								}
								// 重新计算interval
								if (ph != null) {
									ph.saveScont(altavelAppid, 0);
									ph.saveStime(altavelAppid, "");
									ph.savaNoadnum(altavelSlotid,
											adEntity.noadnum);
									ph.savaNoadwait(altavelSlotid,
											adEntity.noadwait);
								}
								String adhtml = adEntity.html;
								// A new WebView is created on every success. The old one stays in
								// the parent until onLoadAdFinish calls removeAllViews.
								frontWebView = new WZAdWebView(context);
								ViewGroup.LayoutParams wLayout = new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT);
								frontWebView.setLayoutParams(wLayout);
								frontWebView.setAd(adEntity);
								frontWebView.setSplashListener(splashAdListener);
								frontWebView.getSettings().setSupportZoom(false);
								frontWebView.setBackgroundColor(Color.TRANSPARENT);
								frontWebView.setWebViewClient(adWebClient);
								adWebClient.setAdEntity(adEntity);
								// 是否有分秒倒计时
								adhtml = HtmlUtil.changeCloseTime(closeTiem,
										adhtml);

								String html = HtmlUtil.changeAdLogo(adLogo,
										adhtml);
								frontWebView.loadDataWithBaseURL("", html,
										"text/html", "UTF-8", "");
								// The field is set after loading starts. onLoadAdFinish reads it
								// to choose the display path.
								SplashAdView.this.adEntity = adEntity;
								if (mOnLoadAdListener!=null) {
									mOnLoadAdListener.loadAdSuccess();
								}
							}

							@Override
							public void intercept(
									ErrorCode errorCode) {

								// Cleared so the next loadAd is not blocked by the time gap.
								AdManager.splashLastUpdate = 0;

								if (splashAdListener != null) {
									splashAdListener.onSplashAdFailed(errorCode.getCode());
								}
								// 重新计算interval
								if (ph != null) {
									// Raises the per-app failure count and records when the
									// failure happened.
									ph.saveScont(altavelAppid,
											ph.getScont(altavelAppid) + 1);
									ph.saveStime(altavelAppid,
											Utils.getDate("yyyy-M-d HH:mm:ss"));
								}
							}

						});
			} else {
				// no ad
				AdManager.splashLastUpdate = 0;
				if (splashAdListener != null) {

					// A non-empty server msg is reported as AD_NOT_FOUND; a missing or empty one
					// as FOUND_AD_ERR.
					if (null != adEntity.msg && !adEntity.msg.isEmpty()) {

						splashAdListener
								.onSplashAdFailed(ErrorCode.AD_NOT_FOUND
										.getCode());
					} else {
						splashAdListener
								.onSplashAdFailed(ErrorCode.FOUND_AD_ERR
										.getCode());
					}
				}
				if (ph != null) {
					ph.saveScont(altavelAppid, ph.getScont(altavelAppid) + 1);
					ph.saveStime(altavelAppid,
							Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
			}
		}
	}

	@Override
	public void onError(Object error) {
		try {
			TaskEntity task = (TaskEntity) error;
			if (task.taskId == Constants.MSG_REQUES_AD) {
				if (splashAdListener != null) {
					// Passes the raw error message text, not an ErrorCode value.
					splashAdListener
							.onSplashAdFailed(task.errorMsg.errorMessage);
				}
				if (ph != null) {
					ph.saveScont(altavelAppid, ph.getScont(altavelAppid) + 1);
					ph.saveStime(altavelAppid,
							Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public int isVisibility() {
		  if (frontWebView != null)
	            return frontWebView.getVisibility();
	        // Reports GONE while no ad view exists yet.
	        return View.GONE;
	}

	public void setVisible(int visibility) {
		// Needs a loaded ad, because frontWebView is null until adopt runs.
		frontWebView.setVisibility(visibility);// 设置广告图层
	}

	private class AdViewCallback implements WZAdWebViewCallback {
		public void onWebViewLoadFinish(WebView webView) {
			// Goes through the self-reference so the enclosing instance handles the finished page.
			splashAdView.onLoadAdFinish();
		}

		public void onPageStarted() {
		}

		public void onWebViewClick(WebView webView, boolean isFailed) {
		}
	}

	private class SwicthAnimeListener implements
			android.view.animation.Animation.AnimationListener {
		public void onAnimationEnd(Animation animation) {

		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	private void generateSwitchAnime() {
		// 广告图层进入动画
		SwitchAnime front_switchanime = SwitchAnimeFactory
				.getSwitchAnimation(68);
		front_switchanime.getSwichInAnime(adSize).setAnimationListener(new SwicthAnimeListener());
		frontWebView.setAnimation(front_switchanime.getSwichInAnime(adSize));
	}

	private void onLoadAdFinish() {
		try {

			// Clears every child of the parent, not only an earlier ad view.
			viewGroup.removeAllViews();
			viewGroup.addView(frontWebView);// 添加广告webview
			generateSwitchAnime();
			viewGroup.requestFocus();
			
			// For adt 4, no show callback is made; onSplashAdDismiss is posted after
			// Constants.DISMISS_DELAY. Other types are reported as shown only if the ad view and
			// parent pass every visibility check.
			if (adEntity.adt == 4) {
				mHandler.sendEmptyMessageDelayed(
						SPLASH_MESSAGE_WHAT_DIMISS_VIEW, Constants.DISMISS_DELAY);
			} else {
				if (frontWebView != null && frontWebView.getParent() != null
						&& frontWebView.isShown()
						&& viewGroup != null && viewGroup.isShown()
						&& frontWebView.getParent() == viewGroup
						&& viewGroup.getVisibility() == View.VISIBLE) {
					if (splashAdListener != null) {
						splashAdListener.onSplashAdShow();
					}
					// Runs the page's getShowUrl script once the view is confirmed visible.
					frontWebView.loadUrl("javascript:getShowUrl()");// 调用js
				} else {
					if (splashAdListener != null) {
						splashAdListener.onSplashAdFailed(ErrorCode.ADROOM_ERR
								.getMessage());
					}
				}
			}
		} catch (Exception e) {
			if (splashAdListener != null) {
				splashAdListener.onSplashAdFailed("onLoadAdFinish_AdView Error");
			}
		}
	}

	public void removeSplashAdView() {
		try {
			if (viewGroup != null && frontWebView != null) {
				viewGroup.removeView(frontWebView);
			}
		} catch (Exception e) {
		}
	}
	private final static int SPLASH_MESSAGE_WHAT_DIMISS_VIEW = 0x102;
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that builds this
	 * SplashAdView. The delayed dismiss runs on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SPLASH_MESSAGE_WHAT_DIMISS_VIEW:
				if (splashAdListener != null) {
					splashAdListener.onSplashAdDismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置关闭按钮的显示时间，默认-1不显示时间
	 */
	public void setCloseTiem(int time) {
		// Only affects ads adopted after this call, because the value is applied to the HTML in
		// adopt.
		this.closeTiem = time;
	}

	/**
	 * 设置广告logo
	 */
	public void setAdLogo(String adLogo) {
		this.adLogo = adLogo;
	}

}
