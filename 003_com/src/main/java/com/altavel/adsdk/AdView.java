/*
 * A FrameLayout shows HTML ads in two web views held in a ViewSwitcher and refreshes them on a
 * timer. Attaching to a window schedules the refresh tick and sends the first request. The server
 * answer comes back through onResult or onError; an ad is then checked by RuleManage and posted to
 * the handler as MSG_SHOW_AD. The handler loads the first ad into frontWebView and later ads into
 * backWebView, and the shared AdWebClient's load-finish callback runs the switch animation, whose
 * end swaps the two references. Every failure path increments a stored failure count for the app
 * id and reschedules the tick, and a shown ad resets that count.
 */
package com.altavel.adsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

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
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.report.RuleCheckCallBack;
import com.altavel.adsdk.utils.HtmlUtil;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;
import com.altavel.adsdk.webview.AdWebClient;
import com.altavel.adsdk.webview.WZAdWebView;
import com.altavel.adsdk.webview.WZAdWebViewCallback;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AdView extends FrameLayout implements
		TaskEntity.OnResultListener {

	/**
	 * Holds at most two children, frontWebView and backWebView; onLoadAdFinish picks which one to
	 * show by the child count.
	 */
	protected ViewSwitcher viewSwitcher;
	protected WZAdWebView backWebView;
	/**
	 * The web view on screen, or the first one after it loads; switchAdView swaps it with
	 * backWebView after each switch animation.
	 */
	protected WZAdWebView frontWebView;
	/**
	 * One client is shared by both web views, so its ad entity and callback always refer to the
	 * most recently loaded ad.
	 */
	private AdWebClient webClient;
	private String altavelAppid;
	/**
	 * Key for the per-slot noadnum and noadwait preferences and the slot sent in the request.
	 */
	private String altavelSlotid = AdType.AD_TYPE_BANNER;
	private PreferencesHelper ph;
	/**
	 * Side margin in dip; the auto-size step in adopt converts it to pixels.
	 */
	private int sideMarginSize;
	/**
	 * Index understood by AdSize; -1 until initAdView replaces it with the fixed banner size.
	 */
	protected int adSize;
	private boolean isAutoSize;
	protected AdBannerListener adListener;
	private AdView adView;
	/**
	 * Refresh period in seconds; -1 means refresh is off, and setRefreshInterval maps 0 to -1.
	 */
	private int requestInterval = 20;
	protected Context context;
	/**
	 * Whether this AdView is attached to a window.
	 */
	private volatile boolean isOnScreen;
	private int animeType;
	/**
	 * Starts at 1, so a first random pick of 1 leaves the switcher's animations unchanged.
	 */
	private int lastAnimeType;
	/**
	 * Passed into every ad's HTML through HtmlUtil.changeCloseTime; -1 until setCloseTiem is
	 * called.
	 */
	private int closeTiem = -1;
	private String adLogo;

	public void setAdListener(AdBannerListener adListener) {
		this.adListener = adListener;
	}

	public AdView(Context context, String altavelAppid) {
		super(context);
		this.context = context;
		this.altavelAppid = altavelAppid;
		this.adSize = -1;
		adView = this;
		initAdView(context);
	}

	public AdView(Context context, int adSize, String altavelAppid) {
		super(context);
		this.context = context;
		this.altavelAppid = altavelAppid;
		this.adSize = adSize;
		adView = this;
		initAdView(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.adSize = -1;
		// Attributes are read from the app's own resource namespace; a missing adSize gives -1,
		// which turns on auto sizing in initAdView.
		adSize = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/" + context.getPackageName(), "adSize", -1);
		altavelAppid = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(),
				"altavelAppid");
		adView = this;
		initAdView(context);
	}

	public int getAnimeType() {
		return this.animeType;
	}
	
	public void setAnimeType(int animeType) {
		this.animeType = animeType;
	}


	private void initAdView(Context context) {
		ph = PreferencesHelper.getInstance(context);
		// Deletes downloaded ad content by age each time a view is built.
		Utils.DeleteDownLoadContentFileByTimeInterval(context);
		setAnimationCacheEnabled(true);
		isOnScreen = false;
		setFocusable(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		setClickable(true);
		animeType = 1;
		lastAnimeType = 1;
		// The app id is stripped of spaces and lowercased before AdManager sees it, so every
		// preference key below uses this normalized form.
		altavelAppid = altavelAppid.replace(" ", "").toLowerCase();
		AdManager.getInstance().initAdManager(context, altavelAppid);
		webClient = new AdWebClient(context);
		// The callback ties page events from both web views back to this view's switching and
		// refresh.
		webClient.callback = new AdViewCallback();
		// -1 means no size was given, so the fixed banner size is used until the ad's own width and
		// height size the view.
		if (adSize == -1) {
			isAutoSize = true;
			adSize = AdSize.getFixAdBanner();
		}
		viewSwitcher = new ViewSwitcher(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				AdSize.getAdWidth(adSize), AdSize.getAdHeight(adSize),
				Gravity.CENTER | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL);
		viewSwitcher.setLayoutParams(params);
		addView(viewSwitcher);
	}
	
	public void setCloseTiem(int closeTiem){
		this.closeTiem = closeTiem;
	}
	
	public void setAdLogo(String adLogo){
		this.adLogo = adLogo;
	}
	
	public void setCLoseBtnBig(){
		// Writes a static field in Constants, so the change is shared rather than held by this
		// view.
		Constants.CLOSE_BUTTON = 38;
	}
	private class AdViewCallback implements WZAdWebViewCallback {
		@Override
		public void onWebViewLoadFinish(WebView webview) {
			adView.onLoadAdFinish();
		}

		@Override
		public void onWebViewClick(WebView webview, boolean isFillAll) {
		}

		@Override
		public void onPageStarted() {
			// Each page start posts an immediate refresh tick, which may send a request and
			// restarts the interval timer.
			mHandler.sendEmptyMessage(Constants.MSG_REQUES_AD);
		}
	}

	/**
	 * 
	 * @param margin
	 *            dip
	 */
	public void sideMargin(int margin) {
		// Only the value is kept for the auto-size step; the switcher is reset to fill this view
		// with the given margins.
		this.sideMarginSize = margin;
		try {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL);
			params.leftMargin = margin;
			params.rightMargin = margin;
			viewSwitcher.setLayoutParams(params);
		} catch (Throwable e) {
			LogUtil.e(e.toString());
		}
	}

	protected void sendADRequest() {
		// A non-empty string from configRight is an error message; it is passed to the listener
		// and no request is sent.
		if (!Utils.stringIsEmpty(RuleManage.getInstance().configRight(context, altavelAppid))) {
			if (adListener != null) {
				adListener.onAdError(RuleManage.getInstance().configRight(context,
						altavelAppid));
			}
			return;
		}

		if (isOnScreen && this.getVisibility() == View.VISIBLE) {
			try {
				// isSend decides from the slot and app id whether another request may be sent now;
				// when it refuses, the ErrorCode named for the hourly limit is reported.
				if (!RuleManage.getInstance().isSend(context, altavelSlotid,
						altavelAppid)) {
					if (adListener != null) {
						adListener
								.onAdError(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT
										.getCode());
					}
					return;
				}
				JSONObject obj = new JSONObject();
				obj.put("appid", altavelAppid);
				obj.put("slotid", altavelSlotid);
				obj.put("vsdk", Constants.V_SDK);
				// The 300x300, 300x250, 600x600 and 600x500 sizes are sent as the poster type; all
				// other sizes are sent as the banner type.
				if (adSize == AdSize.Size_300X250
						|| adSize == AdSize.Size_300X300
						|| adSize == AdSize.Size_600X500
						|| adSize == AdSize.Size_600X600) {
					obj.put("adt", Constants.AD_TYPE_POSTER);
				} else {
					obj.put("adt", Constants.AD_TYPE_BANNER);
				}
				obj.put("adw", AdSize.getAdWidth(adSize));
				obj.put("adh", AdSize.getAdHeight(adSize));
				// dso is 1 in landscape and 2 in any other orientation.
				if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					obj.put("dso", 1);
				} else {
					obj.put("dso", 2);
				}
				// Device info is refreshed before each request so the device object sent is
				// current.
				DeviceInfo.initDeviceInfo(context);
				obj.put("device", DeviceInfo.device);
				obj.put("app", AppInfo.app);
				obj.put("geo", GeoInfo.loc);
				// The request is queued at the head, ahead of other pending tasks. The answer
				// arrives in onResult or onError with task id MSG_REQUES_AD.
				HttpUtil.AddTaskToQueueHead(AltavelAdAPI.getInstance().getXUrl(),
						obj.toString(), Constants.MSG_REQUES_AD, new AdParser(), this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (adListener != null) {
				adListener.onAdError("This AdView is invisible");
			}
		}
	}

	private class SwicthAnimeListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			switchAdView();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * Picks a random switch animation; when it matches the last type the switcher keeps whatever
	 * animations it already has.
	 */
	private void generateSwitchAnime() {
		int type = SwitchAnimeFactory.randomAnimeType();
		if (lastAnimeType == type) {
			return;
		}
		lastAnimeType = type;
		SwitchAnime anime = SwitchAnimeFactory.getSwitchAnimation(type);
		viewSwitcher.setInAnimation(anime.getSwichInAnime(adSize));
		Animation outAnime = anime.getSwitchOutAnime(adSize);
		// The out animation's end triggers switchAdView, so the front and back references are
		// swapped only after the old ad has left the screen.
		outAnime.setAnimationListener(new SwicthAnimeListener());
		viewSwitcher.setOutAnimation(outAnime);
	}

	/**
	 * Called when a web view finishes loading. With no children the front view is added and shown;
	 * with one, the back view is added and displayed; with two, the back view is displayed again.
	 */
	private void onLoadAdFinish() {
		generateSwitchAnime();
		try {
			switch (viewSwitcher.getChildCount()) {
			case 0:
				viewSwitcher.addView(frontWebView);
				break;
			case 1:
				// Taking the shared client off the outgoing view stops its page events from
				// reaching this view while the new ad is shown.
				frontWebView.setWebViewClient(null);
				viewSwitcher.addView(backWebView);
				viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(backWebView));
				break;
			default:
				frontWebView.setWebViewClient(null);
				viewSwitcher.setDisplayedChild(viewSwitcher.indexOfChild(backWebView));
				break;
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
	}

	/**
	 * After the swap, backWebView names the view just hidden; its cache and content are cleared so
	 * the next ad can load into it.
	 */
	private void switchAdView() {
		if (backWebView != null) {
			WZAdWebView temp = frontWebView;
			frontWebView = backWebView;
			backWebView = temp;
			backWebView.clearCache(true);
			backWebView.destroyDrawingCache();
			backWebView.clearView();
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("WrongConstant")
	protected void onAttachedToWindow() {
		// Set before sendADRequest, which refuses to run while isOnScreen is false.
		isOnScreen = true;
		// Schedules the first tick, then sends a request right away unless refresh is off.
		setRefreshInterval(requestInterval);
		if (requestInterval != -1) {
			sendADRequest();
		}
		super.onAttachedToWindow();
	}

	@Override
	public int getVisibility() {
		return super.getVisibility();
	}

	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("WrongConstant")
	protected void onDetachedFromWindow() {
		// The pending tick is cancelled but requestInterval is kept, so a later attach requests
		// and refreshes again.
		isOnScreen = false;
		mHandler.removeMessages(Constants.MSG_REQUES_AD);
		super.onDetachedFromWindow();
	}

	public void setRefreshInterval(int seconds) {
		// Both -1 and 0 turn refresh off; otherwise the pending tick is replaced, so a value of 20
		// fires the next tick 20000 ms from now.
		if (seconds == -1 || seconds == 0) {
			requestInterval = -1;
			mHandler.removeMessages(Constants.MSG_REQUES_AD);
		} else {
			requestInterval = seconds;
			mHandler.removeMessages(Constants.MSG_REQUES_AD);
			mHandler.sendEmptyMessageDelayed(Constants.MSG_REQUES_AD, requestInterval * 1000);
		}
	}

	/**
	 * Message MSG_REQUES_AD is the refresh tick and MSG_SHOW_AD carries an accepted AdEntity to
	 * render. The same MSG_REQUES_AD is also the task id of this view's ad request.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.MSG_REQUES_AD:
				// A tick scheduled by a late answer stops while the view is detached.
				if (requestInterval == -1 || !isOnScreen) {
					return;
				}
				// Without window focus the request is skipped, but the tick is still rescheduled
				// below so refreshing resumes when focus returns.
				if (adView.hasWindowFocus()) {
					sendADRequest();
				}
				mHandler.removeMessages(Constants.MSG_REQUES_AD);
				mHandler.sendEmptyMessageDelayed(Constants.MSG_REQUES_AD,
						requestInterval * 1000);
				break;
			case Constants.MSG_SHOW_AD: {
				final AdEntity adInfo = (AdEntity) msg.obj;
				String html = adInfo.html;
				html = HtmlUtil.changeCloseTime(closeTiem, html);
				html = HtmlUtil.changeAdLogo(adLogo, html);
				// The first ad goes into a new white front view; each later ad goes into the back
				// view, created once with a transparent background and then reused.
				if (frontWebView == null) {
					frontWebView = new WZAdWebView(context);
					frontWebView.setAd(adInfo);
					frontWebView.getSettings().setSupportZoom(false);
					frontWebView.setBackgroundColor(Color.WHITE);
					frontWebView.setWebViewClient(webClient);
					// The shared client is pointed at this ad before loading, so its callbacks
					// describe the ad now loading.
					webClient.setAdEntity(adInfo);
					frontWebView.loadDataWithBaseURL("", html, "text/html",
							"UTF-8", "");
					if (adListener != null) {
						frontWebView.setBannerListener(adListener);
						adListener.onAdShow(AdView.this);
					}
				} else {
					if (backWebView == null) {
						backWebView = new WZAdWebView(context);
						backWebView.setBackgroundColor(Color.TRANSPARENT);
						backWebView.getSettings().setSupportZoom(false);
					}
					backWebView.setWebViewClient(webClient);
					webClient.setAdEntity(adInfo);
					backWebView.setAd(adInfo);
					backWebView.loadDataWithBaseURL("", html, "text/html",
							"UTF-8", "");
					if (adListener != null) {
						backWebView.setBannerListener(adListener);
						adListener.onAdShow(AdView.this);
					}
				}
				// The impression urls are reported as soon as the HTML is handed to a web view,
				// before its load finishes.
				new ReportRule.Builder().arrayList(adInfo.imp)
						.setIsfxy(adInfo.isfxy)
						.sendTypeId(523).build()
						.sendReportTrack();
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onResult(Object result) {
		final TaskEntity task = (TaskEntity) result;
		// Only answers to this view's ad request are handled; other task ids are ignored.
		if (task.taskId == Constants.MSG_REQUES_AD) {
			final AdEntity adEntity = (AdEntity) task.outObject;
			// res 0 means an ad was returned; the per-slot noadnum and noadwait values are stored
			// before the rule check either way.
			if (adEntity.res == 0) {
				try {
					PreferencesHelper.getInstance(context).savaNoadnum(
							altavelSlotid, adEntity.noadnum);
					PreferencesHelper.getInstance(context).savaNoadwait(
							altavelSlotid, adEntity.noadwait);
				} catch (Throwable e) {
					LogUtil.e(e.toString());
				}

				// 成功获取广告数据
				RuleManage.getInstance().Checking(context, adEntity,
						new RuleCheckCallBack() {
							@Override
							public void adopt() {
								// 深度链接分析
								try {
									LogUtil.d(adEntity.dplink);
									if (!TextUtils.isEmpty(adEntity.dplink)) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(adEntity.dplink));
										if (Utils.deviceCanHandleIntent(context,
												intent)) {
											LogUtil.d("has deep link app");
										} else {
											// A deep link no installed app can open drops the ad
											// unless a separate landing page exists, that is, lpg
											// is non-empty and differs from dplink.
											if (TextUtils.isEmpty(adEntity.lpg)
													|| adEntity.dplink
															.equalsIgnoreCase(adEntity.lpg)) {
												if (adListener != null) {
													adListener
															.onAdError(ErrorCode.APP_NOT_FOUND
																	.getCode());
												}
												LogUtil.d("drop it ");
												return;
											}
										}
									}
								} catch (Exception e1) {
									LogUtil.e(e1.toString());
								}

								// 改变广告位尺寸，填充父广告位的宽或高
								try {
									// Only wider-than-tall ads are resized when no size was given.
									// For a view 720 px wide, a 16 px margin and a 640x100 ad,
									// ratio is 6.4, h is 688 / 6.4 = 107 and w is (int)(107 * 6.4)
									// = 684.
									if (isAutoSize
											&& adEntity.adh > 0
											&& adEntity.adw > adEntity.adh) {
										double ratio = adEntity.adw * 1.0
												/ adEntity.adh;
										int sideMargin = (int) TypedValue
												.applyDimension(
														TypedValue.COMPLEX_UNIT_DIP,
														sideMarginSize, context
																.getResources()
																.getDisplayMetrics());
										int h = (int) ((float) (getWidth() - 2 * sideMargin) / ratio);
										int w = (int) (h * ratio);
										// The computed size is applied only when a side margin was
										// set.
										if (sideMarginSize > 0) {
											FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h,
													Gravity.CENTER | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL);
											params.setMargins(sideMargin, 0,sideMargin, 0);		
											viewSwitcher.setLayoutParams(params);
										}
									}
								} catch (Exception e1) {
									LogUtil.e(e1.toString());
								}
								//节屏尺寸约束
								try {
									ViewGroup parent = (ViewGroup) getParent();
									if (parent != null) {
										//判断空间是否满足条件
										int pw = parent.getWidth();
										int ph = parent.getHeight();
										// A parent that is not wider than tall, has a zero side,
										// or is under 16000 square px rejects the ad; 320x50
										// passes because 16000 is not below the limit.
										if (pw <= ph || pw <= 0 || ph <= 0 || pw*ph < 16000) { //非横屏、宽高有一边为0或面积过小时
											if (adListener != null) {
												adListener.onAdError(ErrorCode.REQUEST_ADROOM_ERR.getCode());
											}
											if (PreferencesHelper.getInstance(context) != null) {
												PreferencesHelper
													.getInstance(context)
													.saveBcont(altavelAppid,
															AdView.this.ph.getBcont(altavelAppid) + 1);
												PreferencesHelper
													.getInstance(context)
													.saveBtime(altavelAppid,
															Utils.getDate("yyyy-M-d HH:mm:ss"));
											}
											return;
										}
										//限制宽
										if (pw < AdSize.getAdWidth(adSize)) {
											//宽要小于父空间宽
											//计算缩放高度
											ph = pw * AdSize.getAdHeight(adSize) / AdSize.getAdWidth(adSize);
											//计算高宽
											FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pw, ph,
													Gravity.CENTER | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL);
											viewSwitcher.setLayoutParams(params);
										}
										//限制高，高不为0且小于广告原高时
										if (ph != 0 && ph < AdSize.getAdHeight(adSize)) {
											//按比例计算宽度
											int cw = ph * AdSize.getAdWidth(adSize) / AdSize.getAdHeight(adSize);
											FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cw, ph,
													Gravity.CENTER | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL);
											viewSwitcher.setLayoutParams(params);
											
										}
									}
								} catch (Throwable e1) {
									LogUtil.e(e1.toString());
								}
								
								try {
									// Here ph is the PreferencesHelper field again, since the
									// parent-height local ended with its block; the failure count
									// and time are reset on a shown ad.
									if (ph != null) {
										ph.saveBcont(altavelAppid, 0);
										ph.saveBtime(altavelAppid, "");
										ph.savaNoadnum(altavelSlotid,
												adEntity.noadnum);
										ph.savaNoadwait(altavelSlotid,
												adEntity.noadwait);
									}
								} catch (Throwable e1) {
									LogUtil.e(e1.toString());
								}
								// Rendering is posted to the handler instead of touching the web
								// views from this callback.
								Message msg = Message.obtain();
								msg.what = Constants.MSG_SHOW_AD;
								msg.obj = adEntity;
								mHandler.sendMessage(msg);
							}

							@Override
							public void intercept(ErrorCode errorCode) {
								if (adListener != null) {
									adListener.onAdError(errorCode.getCode());
								}
								if (ph != null) {
									ph.saveBcont(altavelAppid,
											ph.getBcont(altavelAppid) + 1);
									ph.saveBtime(altavelAppid,
											Utils.getDate("yyyy-M-d HH:mm:ss"));
								}
								// A rejected ad counts as a failure and the tick is rescheduled
								// from now.
								setRefreshInterval(requestInterval);
							}
						});
			} else {
				if (adListener != null) {
					// A non-empty message from the server is preferred over the generic
					// FOUND_AD_ERR code.
					if (null != adEntity.msg && !adEntity.msg.isEmpty()) {
						adListener.onAdError(adEntity.msg);
					}else {
						adListener.onAdError(ErrorCode.FOUND_AD_ERR.getCode());
					}
					
				}
				try {
					if (ph != null) {
						ph.saveBcont(altavelAppid, ph.getBcont(altavelAppid) + 1);
						ph.saveBtime(altavelAppid, Utils.getDate("yyyy-M-d HH:mm:ss"));
						ph.savaNoadnum(altavelSlotid, adEntity.noadnum);
						ph.savaNoadwait(altavelSlotid, adEntity.noadwait);
					}
				} catch (Throwable e) {
					LogUtil.e(e.toString());
				}
				setRefreshInterval(requestInterval);
			}
		}
	}

	@Override
	public void onError(Object result) {
		try {
			TaskEntity task = (TaskEntity) result;
			if (task.taskId == Constants.MSG_REQUES_AD) {
				if (adListener != null) {
					// The request's error message goes to the listener; any exception here, such
					// as a missing errorMsg, is logged and ends handling.
					adListener.onAdError(task.errorMsg.errorMessage);
				}
				setRefreshInterval(requestInterval);
				if (ph != null) {
					ph.saveBcont(altavelAppid, ph.getBcont(altavelAppid) + 1);
					ph.saveBtime(altavelAppid, Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e.toString());
		}
	}
}
