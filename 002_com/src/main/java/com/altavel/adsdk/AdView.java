/*
 * Shows HTML ads in a ViewSwitcher that holds two web views, and refreshes them on a Handler
 * timer. Attaching to a window marks the view on screen, schedules the MSG_REQUES_AD tick and
 * calls sendADRequest, which queues a JSON POST whose reply comes back through onResult or
 * onError. An accepted ad is posted as MSG_SHOW_AD, and the handler loads its HTML into the front
 * web view (first ad) or the back one (later ads). When a page finishes loading, onLoadAdFinish
 * displays it, and the end of the out animation swaps the front and back references. Failures
 * raise a failure count and timestamp kept in PreferencesHelper and restart the timer.
 */
package com.altavel.adsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.altavel.adsdk.animation.SwitchAnime;
import com.altavel.adsdk.animation.SwitchAnimeFactory;
import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.api.AltavelAdAPI;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.interf.RuleCheckCallBack;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.ScreenUtil;
import com.altavel.adsdk.utils.Utils;

import java.text.DecimalFormat;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AdView extends FrameLayout implements TaskEntity.OnResultListener {
	/**
	 * AdSize constant used to get the pixel width and height; it also chooses the poster or banner
	 * ad type in sendADRequest.
	 */
	protected int adSize;
	/**
	 * True only when no size was given; it turns on the aspect-ratio resize in adopt.
	 */
	private boolean isAutoSize;
	protected ViewSwitcher viewSwitcher;
	/**
	 * The displayed web view. backWebView loads the next ad, and switchAdView exchanges the two
	 * after the out animation.
	 */
	protected WZAdWebView frontWebView;
	protected WZAdWebView backWebView;
	protected Context context;
	private String altavelAppid;
	private String altavelSlotid = "banner";
	/**
	 * Reference to this view, used by the inner callback and the handler.
	 */
	private AdView adView;
	private AdWebClient webClient;
	protected AdBannerListener adListener;
	private int animeType;
	/**
	 * Last random animation type applied; the switcher's animations are rebuilt only when a new
	 * draw differs from it.
	 */
	private int lastAnimeType;
	/**
	 * Set by attach and detach; requests and timer ticks check it, and it may be read off the
	 * thread that set it, hence volatile.
	 */
	private volatile boolean isOnScreen;
	private int requestInterval = 0;// 刷新间隔(单位s)
	/**
	 * -1 by default; passed to RuleManage.changeCloseTiem to rewrite each ad's HTML before
	 * loading.
	 */
	private int closeTiem = -1;// 页面的关闭时间
	private String adLogo;
	/**
	 * Side margin in dp, used only by the auto-size layout and only when greater than 0.
	 */
	private int sideMarginSize ;

	private PreferencesHelper ph;

	public void setAdListener(AdBannerListener adListener) {
		this.adListener = adListener;
	}

	private AdBannerListener.AdBannerLoadlistener mAdBannerLoadlistener;

	public void setLoadAdListener(
			AdBannerListener.AdBannerLoadlistener adListener) {
		this.mAdBannerLoadlistener = adListener;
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

	/**
	 * Reads adSize and altavelAppid from XML attributes in the app's own package namespace; adSize
	 * falls back to -1 when absent.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.adSize = -1;
		adSize = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/"
				+ context.getPackageName(), "adSize", -1);
		altavelAppid = attrs.getAttributeValue("http://schemas.android.com/apk/res/"
				+ context.getPackageName(), "altavelAppid");
		adView = this;
		initAdView(context);
	}

	public int getAnimeType() {
		return animeType;
	}

	public void setAnimeType(int animeType) {
		this.animeType = animeType;
	}

	private void initAdView(Context context) {

		try {
			// If the config lookup throws (for example a missing value fails the Integer
			// unboxing), requestInterval stays 0, which setRefreshInterval on attach turns into
			// -1, so refresh is off.
			requestInterval = (Integer) ConfigureModule.getConfigureData("banner","intervaltime");
		} catch (Exception e) {
		}

		ph = PreferencesHelper.getInstance(context);
		Utils.DeleteDownLoadContentFileByTimeInterval(context);
		setAnimationCacheEnabled(true);
		isOnScreen = false;
		this.setFocusable(true);
		this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		this.setClickable(true);
		animeType = 1;
		lastAnimeType = 1;
		// altavelAppid must be non-null. Spaces are stripped and it is lowercased, so " AbC d"
		// becomes "abcd".
		altavelAppid = altavelAppid.replace(" ", "").toLowerCase();

		// Both the manager init and the sign-in must come after the id is normalised so they get
		// the same id that requests use.
		AdManager.getInstance().initAdManager(context, altavelAppid);

		AltavelAdAPI.getInstance().signIn(context, altavelAppid, altavelSlotid);

		webClient = new AdWebClient(context);
		// Routes page-load and page-start events from the web views back into this view.
		webClient.callback = new AdViewCallback();
		// -1 means no size was given. It is replaced before the layout below uses it, and the ad's own
		// width and height then size the view.
		if (adSize == -1) {
			isAutoSize = true;
			adSize = AdSize.getFixAdBanner();
		}

		viewSwitcher = new ViewSwitcher(context);
		// The switcher is centred and clipped at the ad's pixel size; adopt may later replace
		// these params to fit the parent.
		LayoutParams newMainLayoutParams = new LayoutParams(
				AdSize.getAdWidth(adSize), AdSize.getAdHeight(adSize),
				Gravity.CENTER | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL);

		viewSwitcher.setLayoutParams(newMainLayoutParams);
		addView(viewSwitcher);
	}

	public void setCloseTiem(int closeTiem) {
		this.closeTiem = closeTiem;
	}

	public void setAdLogo(String adLogo) {
		this.adLogo = adLogo;
	}
	
	public void setCLoseBtnBig(){
		// Constants.CLOSE_BUTTON is accessed through the class, so the new value applies to every
		// AdView in the process.
		Constants.CLOSE_BUTTON = 38;
	}
	public void sideMargin(int sideMarginSize){
		this.sideMarginSize = sideMarginSize;
	}

	/**
	 * Links web view events to the display cycle: a finished load shows the new ad, and a started
	 * page posts the refresh tick with no delay.
	 */
	private class AdViewCallback implements WZAdWebViewCallback {
		@Override
		public void onWebViewLoadFinish(WebView view) {
			adView.onLoadAdFinish();
		}

		@Override
		public void onWebViewClick(WebView view, boolean canIClick) {

		}

		@Override
		public void onPageStarted() {
			mHandler.sendEmptyMessage(Constants.MSG_REQUES_AD);
		}
	}

	protected void sendADRequest() {

		// Requests go out only while attached and VISIBLE; otherwise the listener gets an error
		// and nothing is sent.
		if (isOnScreen && getVisibility() == VISIBLE) {

			try {

				// An adswitch value of false ends the request with no listener callback; a missing
				// value throws and lands in the catch below.
				if (!(Boolean) ConfigureModule.getConfigureData("banner",
						"adswitch")) {
					return;
				}

				// RuleManage.isSend decides whether the slot may still send; when it refuses, the
				// listener gets the one-hour-limit code.
				if (ph != null
						&& !RuleManage.getInstance().isSend(context,
								altavelSlotid, altavelAppid)) {
					if (adListener != null) {
						adListener
								.onAdError(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT
										.getCode());
					}
					return;
				}

				SDKLog.e("mHandler", "请求广告");
				JSONObject adInfo = new JSONObject();

				adInfo.put("appid", altavelAppid);
				adInfo.put("slotid", altavelSlotid);
				adInfo.put("vsdk", 60005);

				// The 300x300, 300x250, 600x600 and 600x500 sizes send the poster type, every other
				// size sends the banner type.
				if (adSize == AdSize.Size_300X250 || adSize == AdSize.Size_300X300
						|| adSize == AdSize.Size_600X500 || adSize == AdSize.Size_600X600) {
					adInfo.put("adt", Constants.AD_TYPE_POSTER);
				} else {
					adInfo.put("adt", Constants.AD_TYPE_BANNER);
				}

				adInfo.put("adw", AdSize.getAdWidth(adSize));
				adInfo.put("adh", AdSize.getAdHeight(adSize));

				// A missing channel value makes toString throw, so the request is dropped with
				// only a printed stack trace.
				Object chn = ConfigureModule.getConfigureData("", "c");
				adInfo.put("chn", chn.toString());

				// Screen orientation is sent as dso: 1 for landscape and 2 for any other
				// orientation.
				if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

					adInfo.put("dso", 1);

				} else {

					adInfo.put("dso", 2);

				}

				adInfo.put("device", DeviceInfo.device);

				adInfo.put("app", AppInfo.app);

				adInfo.put("geo", GeoInfo.loc);

				SDKLog.e("Request", adInfo.toString());

				// The task is queued at the head, and its id MSG_REQUES_AD routes the reply through
				// onResult.
				HttpUtil.AddTaskToQueueHead("https://api.adnetwork.example/phone/get.php",
						new StringEntity(adInfo.toString(), "utf-8"),
						Constants.MSG_REQUES_AD,
						new AdParser(), this);

				// Counted once the task is queued, whether or not a reply ever arrives.
				AdManager.trackRequestAd();
				

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			if (adListener != null) {
				adListener.onAdError("This AdView is invisible");
			}
		}
	}

	/**
	 * A draw equal to the last type returns early, so the animations installed earlier stay in
	 * place. switchAdView runs only from the end of an out animation, so the swap needs one to be
	 * installed.
	 */
	private void generateSwitchAnime() {

		int currentAnimation = SwitchAnimeFactory.randomAnimeType();

		if (lastAnimeType == currentAnimation) {
			return;
		}

		lastAnimeType = currentAnimation;
		SwitchAnime anime = SwitchAnimeFactory
				.getSwitchAnimation(currentAnimation);
		viewSwitcher.setInAnimation(anime.getSwichInAnime(adSize));
		Animation outAnime = anime.getSwitchOutAnime(adSize);
		outAnime.setAnimationListener(new SwicthAnimeListener());
		viewSwitcher.setOutAnimation(outAnime);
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
	 * Child count shows the cycle stage: 0 means the first ad, so the front view is added. 1 means
	 * the second ad, so the back view is added and shown. Beyond that both are present, and the
	 * back view, which holds the newest load, is shown. The old front's client is cleared so its
	 * later page events stop reaching webClient. Any exception is swallowed and then trackShowAd
	 * is skipped.
	 */
	private void onLoadAdFinish() {

		generateSwitchAnime();

		SDKLog.e("doll", "viewSwitcher.getChildCount() "
				+ viewSwitcher.getChildCount());

		try {
			switch (viewSwitcher.getChildCount()) {
				case 0:
					viewSwitcher.addView(frontWebView);
					break;
				case 1:
					frontWebView.setWebViewClient(null);
					viewSwitcher.addView(backWebView);
					viewSwitcher.setDisplayedChild(viewSwitcher
							.indexOfChild(backWebView));
					break;
				default:
					frontWebView.setWebViewClient(null);
					viewSwitcher.setDisplayedChild(viewSwitcher
							.indexOfChild(backWebView));
					break;
			}
			AdManager.trackShowAd();
		} catch (Exception e) {

		}

	}

	/**
	 * After the swap the new back view, which was hidden, is cleared so it can take the next ad.
	 */
	private void switchAdView() { // 效果完毕后，改变前后端广告
		if (backWebView != null) {
			WZAdWebView temp;
			temp = frontWebView;
			frontWebView = backWebView;
			backWebView = temp;
			backWebView.clearCache(true);
			backWebView.destroyDrawingCache();
			backWebView.clearView();
		}
	}

	@SuppressLint("WrongConstant")
	@Override
	protected void onAttachedToWindow() {
		SDKLog.e("onAttachedToWindow",
				"onAttachedToWindow " + getVisibility());
		// Must be set before sendADRequest, which refuses to send while isOnScreen is false.
		isOnScreen = true;
		// Rescheduling first means the chain is running again: with an interval of 30 the next
		// tick comes 30000 ms later, and the call below sends a request at once.
		setRefreshInterval(requestInterval);
		if (requestInterval != -1) {
			sendADRequest();
		}
		super.onAttachedToWindow();
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getVisibility() {
		return super.getVisibility();
	}

	@SuppressLint("WrongConstant")
	@Override
	protected void onDetachedFromWindow() {
		SDKLog.e("onDetachedFromWindow", "onDetachedFromWindow"
				+ getVisibility());
		isOnScreen = false;
		// The pending tick is cancelled but requestInterval is kept, so a later reattach requests
		// and refreshes again.
		mHandler.removeMessages(Constants.MSG_REQUES_AD);
		super.onDetachedFromWindow();
	}

	/**
	 * Zero and -1 both turn refresh off. Any other value drops the pending tick and schedules one
	 * seconds*1000 ms ahead, so only one tick is ever pending. A tick that arrives while detached
	 * ends the chain, and onAttachedToWindow starts it again.
	 */
	public void setRefreshInterval(int seconds) {
		SDKLog.e("setRefreshInterval", seconds + " setRefreshInterval");
		if (seconds == -1 || seconds == 0) {
			requestInterval = -1;
			mHandler.removeMessages(Constants.MSG_REQUES_AD);
		} else {
			requestInterval = seconds;
			mHandler.removeMessages(Constants.MSG_REQUES_AD);
			mHandler.sendEmptyMessageDelayed(Constants.MSG_REQUES_AD,
					requestInterval * 1000);
		}
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the view, and all web view work runs there.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case Constants.MSG_SHOW_AD:

					AdEntity ad = (AdEntity) msg.obj;
					String data = ad.html;

					// The HTML is rewritten with the configured close time and logo before it is
					// loaded.
					data = RuleManage.getInstance().changeCloseTiem(closeTiem,
							data);
					data = RuleManage.getInstance().changeAdLogo(adLogo, data);

					// The first ad goes straight into a new front view with a white background.
					// Later ads reuse one back view, created once with a transparent background.
					// The shared webClient is pointed at the newest ad each time.
					if (frontWebView == null) {
						frontWebView = new WZAdWebView(context);
						frontWebView.setAd(ad);
						frontWebView.getSettings().setSupportZoom(false);
						frontWebView.setBackgroundColor(Color.WHITE);
						frontWebView.setWebViewClient(webClient);
						webClient.setAdEntity(ad);
						frontWebView.loadDataWithBaseURL("", data,
								"text/html", "UTF-8", "");

						if (adListener != null) {
							frontWebView.setBannerListener(adListener);
							adListener.onAdShow(this);
						}

					} else {

						if (backWebView == null) {
							backWebView = new WZAdWebView(context);
							backWebView.setBackgroundColor(Color.TRANSPARENT);
							backWebView.getSettings().setSupportZoom(false);
						}

						backWebView.setWebViewClient(webClient);
						webClient.setAdEntity(ad);
						backWebView.setAd(ad);
						backWebView.loadDataWithBaseURL("", data,
								"text/html", "UTF-8", "");

						if (adListener != null) {
							backWebView.setBannerListener(adListener);
							adListener.onAdShow(this);
						}

					}
					// Impression URLs are reported as soon as the HTML is handed to the web view,
					// not when it finishes loading.
					new ReportRule.Builder().arrayList(ad.imp)
							.sendTypeId(523).build().sendReportTrack();
					break;
				// MSG_REQUES_AD is both the refresh timer message and the HTTP task id checked in onResult.
				// onPageStarted also posts it, which restarts the countdown. The next tick is
				// always rescheduled while attached, but a request is sent only while the view has
				// window focus.
				case Constants.MSG_REQUES_AD:
					if (requestInterval == -1 || !isOnScreen) {
						return;
					}

					if (adView.hasWindowFocus()) {
						sendADRequest();
					}
					mHandler.removeMessages(Constants.MSG_REQUES_AD);
					mHandler.sendEmptyMessageDelayed(Constants.MSG_REQUES_AD,requestInterval * 1000);

					break;
			}
		}

	};

	@Override
	public void onResult(final Object result) {
		final TaskEntity taskEntity = (TaskEntity) result;
		// Only replies to the ad request task are handled, and their outObject is cast to
		// AdEntity.
		if (taskEntity.taskId == Constants.MSG_REQUES_AD) {
			final AdEntity adEntity = (AdEntity) taskEntity.outObject;
			// res equal to 0 means an ad was returned. The noadnum and noadwait values are saved
			// before the rule check, and any error while saving them is ignored.
			if (adEntity.res == 0) {

				try {
					if (ph != null) {
						ph.savaNoadnum(altavelSlotid, adEntity.noadnum);
						ph.savaNoadwait(altavelSlotid, adEntity.noadwait);
					}
				} catch (Throwable e) {

				}

				// RuleManage calls adopt to show the ad or intercept with a reason to refuse it.
				RuleManage.getInstance().Checking(context, adEntity,
						new RuleCheckCallBack() {

							@Override
							public void adopt() {

								
								
								// Auto-size fit for ads wider than tall. With adw 640 and adh 100
								// the ratio is 6.4; a view 1080 px wide with a 10 dp margin at
								// density 3 gives px 30 and w 1020. Then h = (int)(1020/6.4) = 159
								// and w = (int)(159*6.4) = 1017. The params are applied only when
								// sideMarginSize is above 0.
								try {
									//自主适应模式,调整广告展示窗口

									if(isAutoSize && adEntity.adw > 0 
											&& adEntity.adh > 0 
											&& adEntity.adw > adEntity.adh ){
											DecimalFormat df = new DecimalFormat("0.00");
											double ratio = (1.0 * adEntity.adw / adEntity.adh);
											SDKLog.e(getClass().getName(), "宽高比:" + ratio);
								              
								              int px = (int)TypedValue.applyDimension(
								            		  TypedValue.COMPLEX_UNIT_DIP, sideMarginSize, 
								            		  context.getResources().getDisplayMetrics()); 
								            		  
								              int w = getWidth() - 2 * px;
								              SDKLog.e(getClass().getName(), "-----宽:" + getWidth() );
								              int h = (int)(w / ratio);
								              w = (int)(h * ratio);
								              SDKLog.e(getClass().getName(),"实际展示的高:" + h + "宽:" + w );
								              if(sideMarginSize>0){
								            	  LayoutParams params = new LayoutParams(w,h,Gravity.CENTER | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL);
								                  params.setMargins(px, 0, px, 0);    
								                  viewSwitcher.setLayoutParams(params);
								              }
								              
								              
								        }

								} catch (Exception e) {
								}
								
								
								// The parent must be wider than tall, with an area of at least
								// 16000 px². At 320×50 (16000) it passes, and at 300×50 (15000) it
								// fails, reports REQUEST_ADROOM_ERR, records the failure and
								// returns before the ad is shown.
								try {

									/**
									 * 尺寸不能太小
									 * **/
									ViewGroup father = (ViewGroup) getParent();
									if (father != null) {
										int w = father.getWidth(), h = father
												.getHeight();
										SDKLog.d("banner-px w:" + w + " h:" + h);
										SDKLog.d("banner-dp w:" + ScreenUtil.px2dip(context, w)	+ " h:" + ScreenUtil.px2dip(context, h));
										if (w > h && w>0 && h>0 && w*h>=16000) {
										}else {
											
											Log.e("banner:","banner父容器尺寸:"+w+"*"+h+"小于 320*50,请予以调整.");
											
											if (adListener!=null) {
												adListener.onAdError(ErrorCode.REQUEST_ADROOM_ERR.getCode());
											}
											
											//记录失败时间
											if (ph!=null) {
												ph.saveBcont(altavelAppid, adEntity.noadnum);
												ph.saveBtime(altavelAppid, Utils.getDate("yyyy-M-d HH:mm:ss"));
											}
											return;
											
										}
										// Shrinks to a narrower parent using the integer
										// width/height quotient. For a 640×100 size the quotient
										// is 6, so a parent 600 px wide gives h = 100.
										if (w != 0
												&& w < AdSize
														.getAdWidth(adSize)) {
											h = w / (AdSize
													.getAdWidth(adSize) / AdSize
													.getAdHeight(adSize));
											AdView.this.viewSwitcher
													.setLayoutParams(new LayoutParams(
															w,
															h,
															Gravity.CENTER | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL));
										}
										// The height check runs after the width check and its
										// params replace those set above. For 640×100 in a parent
										// 1080×90, the result is 540×90. Any throwable here only
										// skips the resize.
										if (h != 0
												&& h < AdSize
														.getAdHeight(adSize)) {
											AdView.this.viewSwitcher
													.setLayoutParams(new LayoutParams(
															h
																	* (AdSize
																			.getAdWidth(adSize) / AdSize
																			.getAdHeight(adSize)),
															h,
															Gravity.CENTER | Gravity.CLIP_VERTICAL | Gravity.CLIP_HORIZONTAL));
										}
									}

								} catch (Throwable e) {
								}

								

								try {
									if (mAdBannerLoadlistener != null) {
										mAdBannerLoadlistener.onLoadAdSuccess();
									}
									
									// 广告视图显示正常,请求次数清零
									if (ph != null) {
										// A successful display resets the failure count and time
										// and saves the limits again.
										ph.saveBcont(altavelAppid, 0);
										ph.saveBtime(altavelAppid, "");
										ph.savaNoadnum(altavelSlotid,adEntity.noadnum);
										ph.savaNoadwait(altavelSlotid,adEntity.noadwait);
									}
								} catch (Throwable e) {
								}
								
								// The ad is handed to the handler, so loading the web view happens
								// on the handler's thread.
								AdView.this.mHandler.sendMessage(ActionMessage
										.obtain(Constants.MSG_SHOW_AD, adEntity));
								
								
								AdManager.trackFetchedAd();
							}

							// A refused ad counts as a failure. setRefreshInterval then restarts
							// the countdown from now.
							@Override
							public void intercept(ErrorCode errCode) {
								/** 广告不能展示的回调 **/
								if (adListener != null) {
									adListener.onAdError(errCode.getCode());
								}
								// 自增广告失败次数
								if (ph != null) {
									ph.saveBcont(altavelAppid,ph.getBcont(altavelAppid) + 1);
									ph.saveBtime(altavelAppid,Utils.getDate("yyyy-M-d HH:mm:ss"));
								}
								setRefreshInterval(requestInterval);// 打开定时器

							}
						});
			} else {
				/** 请求不到广告 **/
				if (adListener != null) {
					// A non-empty server message is passed to the listener in place of the generic
					// not-found code.
					if (null != adEntity.msg && !adEntity.msg.isEmpty()) {
						adListener.onAdError(adEntity.msg);
					} else {
						adListener.onAdError(ErrorCode.FOUND_AD_ERR.getCode());
					}
				}
				// 记录次数
				if (ph != null) {
					ph.saveBcont(altavelAppid, ph.getBcont(altavelAppid) + 1);
					ph.saveBtime(altavelAppid,
							Utils.getDate("yyyy-M-d HH:mm:ss"));
				}

				setRefreshInterval(requestInterval);

			}
		}
	}

	@Override
	public void onError(final Object result) {
		try {
			TaskEntity taskEntity = (TaskEntity) result;

			// Network failures for the ad request report the task's error text, restart the
			// countdown and raise the stored failure count. Any throwable here is only printed.
			if (taskEntity.taskId == Constants.MSG_REQUES_AD) {

				/** 请求到网络问题造成不能请求广告的回调方法 **/
				if (adListener != null) {
					adListener.onAdError(taskEntity.errorMsg.errorMessage);
				}

				setRefreshInterval(requestInterval);// 打开定时器

				if (ph != null) {
					ph.saveBcont(altavelAppid, ph.getBcont(altavelAppid) + 1);
					ph.saveBtime(altavelAppid,
							Utils.getDate("yyyy-M-d HH:mm:ss"));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
