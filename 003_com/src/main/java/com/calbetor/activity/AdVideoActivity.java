/*
 * Shows the shared video ad player taken from JmvdMgr full-window, together with its landing page
 * in a WZAdWebView, and turns every tap on the player, the panels or the page into click reports
 * followed by a deep link, the in-app AdActivity, an APK download service or an external intent.
 * onCreate picks the full-screen-video layout (initFullSView) when the fsv extra is present,
 * otherwise initDefModel(true), which moves the player in from its list. When the ad's clktype is
 * 1, a click first queues a redirect request through HttpUtil, and onResult or onError resume the
 * flow with the returned click id and destination link, using clickType to tell a touch click from
 * a download-link click. The touch coordinates dx, dy, ux and uy are shared by all listeners and
 * written into every reported URL. finishActivity either hands the player back to its list or
 * releases it, and then sends the lpgclose reports.
 */
package com.calbetor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.calbetor.JMobConfig;
import com.calbetor.listener.OnSendReportListener;
import com.calbetor.utils.LogUtil;
import com.calbetor.video.jmvideoplay.AutoPlay.AutoPlayManager;
import com.calbetor.video.jmvideoplay.JMMediaManager;
import com.calbetor.video.jmvideoplay.JMUtils;
import com.calbetor.video.jmvideoplay.Jmvd;
import com.calbetor.video.jmvideoplay.JmvdMgr;
import com.calbetor.video.jmvideoplay.OnVideoPlayed;
import com.calbetor.widget.CornerImageView;
import com.calbetor.widget.CustomRoundButton;
import com.calbetor.widget.ratingstar.RatingStarView;
import com.altavel.adsdk.AdActivity;
import com.altavel.adsdk.Constants;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.gdService;
import com.altavel.adsdk.imagecache.AsyncImageLoader;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.parser.ParserTags;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.AppUtils;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.HtmlUtil;
import com.altavel.adsdk.utils.PicUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.ScreenUtil;
import com.altavel.adsdk.utils.Utils;
import com.altavel.adsdk.webview.WZAdWebView;
import com.altavel.adsdk.webview.WZAdWebViewCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements DownloadListener so file downloads from the page reach onDownloadStart,
 * OnResultListener for redirect replies, WZAdWebViewCallback for page click callbacks, and
 * OnVideoPlayed for the player's completion and timer events.
 */
public class AdVideoActivity extends BaseActivity implements DownloadListener,
        TaskEntity.OnResultListener, WZAdWebViewCallback, OnVideoPlayed {

	/**
	 * Values stored in the type field. type stays 0 on the default path, so every check against
	 * VIDEO_TYPE_PORTRAIT treats the default layout the same way as the landscape one.
	 */
	private static final int VIDEO_TYPE_PORTRAIT = 1;// 竖屏模式
	private static final int VIDEO_TYPE_LANDSCAPE = 2;// 横屏模式

	private RelativeLayout mVideoRoom;// 视频父层
	private RelativeLayout mMainRoom;// 布局父层
	private WZAdWebView mWebView;// 落地页webview
	/**
	 * Cached windowed size of the player. It is captured the first time setVideoScreen(true) runs
	 * and reused when the player returns to window size; zero means it has not been captured yet.
	 */
	private float nFullH,nFullW;// 视频原始宽高
	private RelativeLayout mWebViewRoom;
	private RelativeLayout mTitleRoom;
	private int mFeedvideoState;
	private Jmvd mVideoView;
	private ProgressBar mProgressBar;

	// 坐标同步
	float dx, dy, ux, uy;

	private boolean isSendClick = true;// 是否发送点击汇报

	/**
	 * Copied from the ad in onCreate and forwarded unchanged to the download service in
	 * startDownLoad.
	 */
	private int dtimes;
	private int noxy = 0;

	/**
	 * Selects which flow a redirect reply resumes: ON_TOUCH sends onResult into onTouchClick,
	 * ON_DOWNLOADLISTENER into onDownloadStartClick. While it is still -1, a reply only updates
	 * the stored click id URLs and opens nothing.
	 */
	private int clickType = -1;
	private final int ON_TOUCH = 0;
	private static final int ON_DOWNLOADLISTENER = 2;

	/**
	 * Last download URL seen by onDownloadStart. It is kept so that onError can still start that
	 * download after a failed redirect, and it is replaced by the reply's destination link on
	 * success.
	 */
	private String onDownloadStart_url;
	private ImageView showWebViewIcon;
	private RelativeLayout controlBarRoom;
	/**
	 * True only for a full-screen-video launch whose ad is taller than it is wide. It selects the
	 * floating web panel layout in initDefModel and stops onConfigurationChanged from resizing the
	 * player.
	 */
	private boolean isFullVideo = false;// 是否是全屏视频，不是就默认处理

	/**
	 * Throttle timestamps: mLastClickTime is used for link loads in LPGClient and
	 * mLastClickRangeTime for clickRange calls. Each one rejects a second event that arrives
	 * within 1000 ms of the last accepted one.
	 */
	private long mLastClickTime = 0;
	private long mLastClickRangeTime = 0;
	/**
	 * Row id of the download record created in onCreate, or -1 before that. All later click id
	 * rewrites, URL updates and download starts address this row.
	 */
	private long SQId = -1;
	private View controlView;

	public AdVideoActivity() {

	}

	/** 开始初始化 */
	@SuppressLint({ "JavascriptInterface", "ClickableViewAccessibility" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 全屏代码
		try {
			// Window features have to be requested before any content view is set, which is why
			// this block runs before super.onCreate and initDefModel. A failure here is only
			// logged and the activity continues.
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The activity always starts in portrait. The scale button, the back view and
			// onBackPressed switch orientation later through setFullScreen.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Throwable e1) {
			LogUtil.e(e1.toString());
		}

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The player comes from JmvdMgr, not from the intent. With no current player there is
		// nothing to show, so the activity closes at once.
		mVideoView = JmvdMgr.getCurrentjmvd();

		if (mVideoView == null) {
			LogUtil.e("videoView null");
			finish();
			return;
		}
		// Registers this activity for the player's completion and timer callbacks, which is how
		// onTimerEnd can open the web panel automatically.
		mVideoView.setOnVideoPlayCompleted(this);
		try {
			// The ad is read through the player, so a player without mAdEntity throws here and the
			// catch below finishes the activity.
			dtimes = mVideoView.mAdEntity.dtimes;
			noxy = mVideoView.mAdEntity.noxy;
			// 默认处理方式
			if (null != intent && intent.hasExtra(ParserTags.fsv)
					&& intent.getStringExtra(ParserTags.fsv).equals(ParserTags.fsv)) {
				// The fsv extra must carry its own key as its value to select the
				// full-screen-video layout. Any other value, or no extra at all, keeps the default
				// layout.
				initFullSView(mVideoView.mAdEntity.adw, mVideoView.mAdEntity.adh);
			} else {
				initDefModel(true);
			}
			// The download record is created before any click. This lets onResult rewrite its
			// click id URLs and lets later downloads point at SQId; any failure in this block
			// finishes the activity.
			SQId = Utils.insertDownloadRecord(this, mVideoView.mAdEntity);
		} catch (Throwable e) {
			LogUtil.e(e.toString());
			finish();
		}
	}

	// 全屏视频
	// type: 0 默认模式
	// type: 1 竖屏全屏视频
	// type: 2 横屏视频，webview在下面显示
	private int type=0;
	/**
	 * Aspect decision: an ad of 720x1280 has adw < adh, so isFullVideo is true and the player
	 * fills a portrait screen. An ad of 1280x720, a square ad, or one with a zero side all take
	 * the landscape layout. isFullVideo must be set before initDefModel(false) reads it to choose
	 * the web layout.
	 */
	private void initFullSView(int adw, int adh) {
		if (adw == 0 || adh == 0 || adw == adh) {
			isFullVideo = false;
		} else if (adw > adh) {
			isFullVideo = false;
		} else if (adw < adh) {
			isFullVideo = true;
		}
		if(mVideoView==null){
			return;
		}else{
			if (!isFullVideo) {
				// 横屏直接，进入落地页，webview在下面显示
				type=VIDEO_TYPE_LANDSCAPE;
				mVideoView.showHFullScreenVideo();
				// The shorter screen side is used as the width in either orientation, and the
				// height follows from the 16:9 ratio. This keeps the player as a banner above the
				// page even if the activity starts rotated.
				int w = ScreenUtil.getScreenHeight(this) > ScreenUtil.getScreenWidth(this) ? ScreenUtil
						.getScreenWidth(this) : ScreenUtil.getScreenHeight(this);
				int h = ScreenUtil.getHeightForWidth(w, ScreenUtil.RATIO_TYPE_16_9);
				mVideoView.setLayoutParams(new ViewGroup.LayoutParams(w, h));
			} else {
				type=VIDEO_TYPE_PORTRAIT;
				// 竖屏订制全屏视频模式
				mVideoView.showVFullScreenVideo();
				mVideoView.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(this),
						ScreenUtil.getScreenHeight(this)));
			}
			// The player's close button is wired only in this layout. The default layout relies on
			// the back view and onBackPressed instead.
			View closeBtn = mVideoView.getCloseButton();
			if(closeBtn!=null){
				closeBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// After a landing-page jump, or for ads whose act is not 1, a tap tells
						// the listener to close. For act 1 without a jump, the first tap calls
						// onTimerEnd, which opens the web panel in portrait and marks the timer as
						// fired, so only a second tap closes.
						if (isJumpLpg.get()) {
							// 跳转了落地页
							if (mVideoView.getFullScreenVideoAdListener() != null) {
								mVideoView.getFullScreenVideoAdListener()
										.onFullScreenVideoAdClose(AdVideoActivity.this);
							}
						} else {
							if (mVideoView.mAdEntity.act == 1) {
								// 如果是打开落地页
								// 没有自动跳出落地页
								if (isTimerShow.get()) {
									if (mVideoView.getFullScreenVideoAdListener() != null) {
										mVideoView.getFullScreenVideoAdListener()
												.onFullScreenVideoAdClose(AdVideoActivity.this);
									}
								} else {
									onTimerEnd();
								}
							} else {
								if (mVideoView.getFullScreenVideoAdListener() != null) {
									mVideoView.getFullScreenVideoAdListener()
											.onFullScreenVideoAdClose(AdVideoActivity.this);
								}
							}
						}

						// CanClear is called after every tap, whichever branch ran above, and its
						// failure does not affect the close callbacks already made.
						try {
							if (mVideoView.getClearListener() != null) {
								mVideoView.getClearListener().CanClear();
							}
						} catch (Throwable e) {
							LogUtil.e(e.toString());
						}
					}
				});

			}
			// initDefModel(false) creates a fresh mVideoRoom and the web layout, so the player can
			// only be added after it returns. Because it uses type and isFullVideo, it must run
			// after they are set above.
			initDefModel(false);

			// Detaching first is required because the player may still sit in its list or in an
			// old room, and addView refuses a view that already has a parent.
			checkParent(mVideoView);
			mVideoRoom.addView(mVideoView);
			mVideoView.startVideo();
			// RelativeLayout draws children in the order they were added. Adding the tap overlay
			// last puts it above the video and both panels.
			addControlView();
		}
	}

	/**
	 * 构建布局：视频父层、进度条和落地页webview
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initDefModel(boolean isVideoRoom) {
		// Rebuilds the whole content view on every call. mMainRoom holds mVideoRoom, a 3-pixel
		// progress bar under it, and the web page, which sits either directly below the bar or,
		// for isFullVideo, inside a bottom panel next to an info box and a bounce icon.
		// isVideoRoom true means the player comes from a list and is moved in here; false means
		// initFullSView adds it afterwards.
		mMainRoom = new RelativeLayout(this);
		mVideoRoom = new RelativeLayout(this);
		mVideoRoom.setId(JMUtils.generateViewId());
		setContentView(mMainRoom);

		if (null != mVideoView && isVideoRoom) {
			// The player is marked as windowed before it is moved, since the scale and back
			// handlers below decide by screen state and orientation.
			mVideoView.currentScreen = Jmvd.SCREEN_WINDOW_NORMAL;
			checkParent(mVideoView);
			// Playback restarts only if the player was playing when it left its list and
			// AutoPlayManager is not driving it. Autoplay players are instead paused globally a
			// few lines below.
			if (mVideoView.getmSwitchParentState() == Jmvd.CURRENT_STATE_PLAYING
					&& !mVideoView.isAutoPlay()) {
				mVideoView.startVideo();
			}
			mVideoView.showControlView();
			// The width stretches across the screen while the height stays at the player's current
			// measured height, so it keeps the height it had in the list.
			LayoutParams vp = new LayoutParams(LayoutParams.MATCH_PARENT,
					mVideoView.getHeight());
			vp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			vp.addRule(RelativeLayout.CENTER_VERTICAL);
			vp.addRule(RelativeLayout.CENTER_IN_PARENT);
			// 如果视频父容器还存在，就把视频移除后重新加到AdVideoActivity上
			checkParent(mVideoView);
			// The centring rules place the player in the middle of mVideoRoom, which is later
			// sized by setVideoScreen on rotation.
			mVideoRoom.addView(mVideoView, vp);
			if (mVideoView.isAutoPlay()) {
				AutoPlayManager.getInstance().pause();
			}
			try {
				// The player is re-read from JmvdMgr after the move, so later code uses whatever
				// player the manager now reports as current.
				mVideoView = JmvdMgr.getCurrentjmvd();
			} catch (Throwable e) {
				LogUtil.e(e.toString());
			}
		}
		try {
			// 横竖屏切换
			if (isVideoRoom) {
				// Only the default layout gets the orientation toggle. Taps are ignored after
				// playback completes, and the player itself is resized by setVideoScreen from
				// onConfigurationChanged, not by this handler.
				mVideoView.getScaleView().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (mVideoView.currentState == Jmvd.CURRENT_STATE_AUTO_COMPLETE) {
									return;
								}
								if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									setFullScreen(true);
								} else {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									setFullScreen(false);
								}
							}
						});
			} else {
				// In the full-screen layout the player's fullscreen button is only detached from
				// its parent, so no orientation toggle is offered.
				checkParent(mVideoView.fullscreenButton);
			}
			// In landscape, back returns the player to window size instead of closing. In portrait
			// it runs finishActivity, which hands the player back or releases it.
			ImageView backView = mVideoView.getBackView();
			if (null != backView) {
				backView.setVisibility(View.VISIBLE);
				backView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							setFullScreen(false);
							setVideoScreen(false);
						} else {
							finishActivity();
						}

					}
				});
			}
		} catch (Throwable e) {
			LogUtil.e(e.toString());
		}

		// mVideoRoom is added first so that the progress bar and the web page can be laid out
		// below its generated id.
		checkParent(mVideoRoom);
		mMainRoom.addView(mVideoRoom);

		mProgressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setId(JMUtils.generateViewId());
		GradientDrawable mProgressDrawable = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] { Color.parseColor("#1397e1"),
						Color.parseColor("#00deff") });
		mProgressBar.setProgressDrawable(mProgressDrawable);

		// The bar is 3 pixels high and is placed below mVideoRoom by id, which is why mVideoRoom
		// got a generated id. The web page in turn is laid out below the bar's id.
		LayoutParams progressBarLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, 3);
		progressBarLayoutParams.addRule(RelativeLayout.BELOW,
				mVideoRoom.getId());
		progressBarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		checkParent(mProgressBar);
		mMainRoom.addView(mProgressBar, progressBarLayoutParams);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// 创建一个webView
		mWebView = getWebView();
		// 视频下方
		if (!isFullVideo) {
			// Default and landscape layouts: the page fills everything under the progress bar and
			// scrolls on its own.
			params.addRule(RelativeLayout.BELOW, mProgressBar.getId());
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			
			checkParent(mWebView);
			mMainRoom.addView(mWebView, params);
		} else {
			// 竖屏全屏视频，webview浮在视频上面
			// 将webview放入mMainRoom中的mWebViewRoom中 ，为可以滑动底部的icon显示或销毁
			mWebViewRoom = new RelativeLayout(this);

			// The floating panel covers 55% of the screen height and is anchored to the bottom; a
			// 1920-pixel-high screen gives a 1056-pixel panel.
			LayoutParams webRoomParam = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					(int) (ScreenUtil.getScreenHeight(this) * 0.55));
			webRoomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// Bottom info box, 130dp tall, holding the icon, title, stars and action button. Its
			// own touch listener opens the panel or the landing flow.
			reContainer = new RelativeLayout(this);
			reContainer.setBackgroundColor(Color.parseColor("#CCffffff"));
			LayoutParams mrParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(
							AdVideoActivity.this, 130));
			mrParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			ivLogo = new CornerImageView(this);
			// Ids come from hashCode so that the RIGHT_OF and ALIGN rules of the sibling views can
			// refer to the logo.
			ivLogo.setId(ivLogo.hashCode());
			ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
			LayoutParams leftParam = new LayoutParams(
					ScreenUtil.dip2px(AdVideoActivity.this, 66),
					ScreenUtil.dip2px(AdVideoActivity.this, 66));
			leftParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftParam.addRule(RelativeLayout.CENTER_VERTICAL);
			leftParam.setMargins(
					ScreenUtil.dip2px(AdVideoActivity.this, 20), 0, 0, 0);
			reContainer.addView(ivLogo, leftParam);

			// The icon is taken only from the loader's memory cache; no load is started here.
			ivLogo.setImage(AsyncImageLoader.getInstance()
					.getBitmapFromMemory(mVideoView.mAdEntity.icon));

			tvTitle = new TextView(this);
			// The title falls back to the ad's txt when the ad has no title.
			tvTitle.setText(TextUtils.isEmpty(mVideoView.mAdEntity.title) ? mVideoView.mAdEntity.txt
					: mVideoView.mAdEntity.title);
			tvTitle.setId(tvTitle.hashCode());
			tvTitle.setTextSize(16);
			tvTitle.setSingleLine();
			tvTitle.setTextColor(Color.BLACK);
			tvTitle.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			tvTitle.setEllipsize(TextUtils.TruncateAt.END);
			LayoutParams tvTitleParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvTitleParam.addRule(RelativeLayout.RIGHT_OF, ivLogo.getId());
			tvTitleParam.addRule(RelativeLayout.ALIGN_TOP, ivLogo.getId());
			tvTitleParam.setMargins(
					ScreenUtil.dip2px(AdVideoActivity.this, 10),
					ScreenUtil.dip2px(AdVideoActivity.this, 5),
					ScreenUtil.dip2px(AdVideoActivity.this, 20), 0);
			reContainer.addView(tvTitle, tvTitleParam);

			ratingStarView = new RatingStarView(this);
			ratingStarView.setStarNum(mVideoView.mAdEntity.starnum);
			ratingStarView.setRating(5);
			ratingStarView.setId(ratingStarView.hashCode());
			LayoutParams ratingStarParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ratingStarParam.addRule(RelativeLayout.RIGHT_OF, ivLogo.getId());
			ratingStarParam.addRule(RelativeLayout.ALIGN_BOTTOM, ivLogo.getId());

			ratingStarParam.setMargins(
					ScreenUtil.dip2px(AdVideoActivity.this, 10),
					0,
					0,
					ScreenUtil.dip2px(AdVideoActivity.this, 5));
			reContainer.addView(ratingStarView, ratingStarParam);

			ratingTextDes = new TextView(this);
			ratingTextDes.setText(mVideoView.mAdEntity.stardes);
			ratingTextDes.setId(ratingTextDes.hashCode());
			ratingTextDes.setTextSize(10);
			ratingTextDes.setEllipsize(TextUtils.TruncateAt.END);
			LayoutParams ratingDesParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ratingDesParam.addRule(RelativeLayout.RIGHT_OF,
					ratingStarView.getId());
			ratingDesParam.addRule(RelativeLayout.ALIGN_BOTTOM,
					ratingStarView.getId());
			ratingDesParam.setMargins(
					ScreenUtil.dip2px(AdVideoActivity.this, 10), 0, 0, 0);
			reContainer.addView(ratingTextDes, ratingDesParam);

			roundButton = new CustomRoundButton(this);
			roundButton.setId(roundButton.hashCode());
			// The label depends only on act: 2 gets the download text, every other value gets the
			// view text.
			if (mVideoView.mAdEntity.act == 2) {
				roundButton.setText("立即下载");
			} else {
				roundButton.setText("立即查看");
			}
			roundButton.setTextColor(Color.WHITE);
			roundButton.setTextSize(14);
			roundButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Resets the one-shot guard so that a button tap always reaches the landing
					// flow, even after an earlier jump.
					isJumpLpg.set(false);
					if (mVideoView.mAdEntity.clktype == 1) {
						clickType = ON_TOUCH;
					}
					downloadlpg();
				}
			});
			LayoutParams roundButtonParam = new LayoutParams(
					ScreenUtil.dip2px(AdVideoActivity.this, 86),
					ScreenUtil.dip2px(AdVideoActivity.this, 36));
			roundButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			roundButtonParam.addRule(RelativeLayout.ALIGN_BOTTOM, ivLogo.getId());
			roundButtonParam.setMargins(
					0,
					0,
					ScreenUtil.dip2px(AdVideoActivity.this, 20),
					0);
			reContainer.addView(roundButton, roundButtonParam);

			// Down and move events only record coordinates for the click reports. On release, the
			// portrait type slides the web panel in and any other type goes straight to
			// downloadlpg. Returning true consumes the whole gesture, so nothing beneath the box
			// receives it.
			reContainer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						dx = motionEvent.getX();
						dy = motionEvent.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						ux = motionEvent.getX();
						uy = motionEvent.getY();
						break;
					case MotionEvent.ACTION_UP:
						ux = motionEvent.getX();
						uy = motionEvent.getY();
						int moveY = Math.abs((int) uy)
								- Math.abs((int) dy);
						if (Math.abs(moveY) >= 0
								&& Math.abs(moveY) < 5) {
							if (type == VIDEO_TYPE_PORTRAIT) {
								mWebViewRoom
										.setVisibility(View.VISIBLE);
								mWebViewRoom
										.startAnimation(getEnterAnimation());
							} else {
								downloadlpg();
							}
						} else {
							if (type == VIDEO_TYPE_PORTRAIT) {
								mWebViewRoom
										.setVisibility(View.VISIBLE);
								mWebViewRoom
										.startAnimation(getEnterAnimation());
							} else {
								downloadlpg();
							}
						}
						break;
					default:
						break;
					}
					return true;
				}
			});
			// The box is added to the layout only when isbox is nonzero, although its child views
			// and listeners are built either way.
			if (0 != mVideoView.mAdEntity.isbox) {// isbox!=0
				mMainRoom.addView(reContainer, mrParams);
			}

			// 创建视频下方显示的图标，隐藏时显示的图标
			showWebViewIcon = new ImageView(this);
			showWebViewIcon
					.startAnimation(AdVideoActivity.shakeAnimation(6));// 播放动画
			showWebViewIcon.setImageBitmap(PicUtils
					.getBytes2Bitmap(JMobConfig.icon_up));
			LayoutParams iconParams = new LayoutParams(
					144, 144);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			iconParams.bottomMargin = ScreenUtil.dip2px(
					AdVideoActivity.this, 130);
			showWebViewIcon.setPadding(30, 30, 30, 30);
			checkParent(showWebViewIcon);
			mMainRoom.addView(showWebViewIcon, iconParams);
			showWebViewIcon.setVisibility(View.INVISIBLE);
			showWebViewIcon
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								mWebViewRoom.setVisibility(View.VISIBLE);
								mWebViewRoom.startAnimation(getEnterAnimation());
							} catch (Throwable e) {
								LogUtil.e(e.toString());
							}
						}
					});

			// The panel starts hidden. It is shown by the info box, the bounce icon or onTimerEnd,
			// each with the enter animation.
			mWebViewRoom.setVisibility(View.INVISIBLE);

			// Strip at the top of the panel that receives the player's bottom controls while the
			// panel is visible; see changeBottomView.
			controlBarRoom = new RelativeLayout(this);
			controlBarRoom.setId(JMUtils.generateViewId());
			mWebViewRoom.addView(controlBarRoom);

			LayoutParams webParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The page sits below the control strip, so the controls never cover it.
			webParams.addRule(RelativeLayout.BELOW, controlBarRoom.getId());
			checkParent(mWebView);
			mWebViewRoom.addView(mWebView, webParams);

			ImageView close = new ImageView(this);
			close.setPadding(30, 30, 30, 30);
			close.setId(JMUtils.generateViewId());
			close.setImageBitmap(PicUtils
					.getBytes2Bitmap(JMobConfig.icon_down));
			// Hides the panel first and then plays the exit animation. Its end callback moves the
			// player's controls back, and that check relies on the visibility already being GONE.
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						mWebViewRoom.setVisibility(View.GONE);
						mWebViewRoom.startAnimation(getExitAnimation());
					} catch (Throwable e) {
						LogUtil.e(e.toString());
					}
				}
			});
			// 为关闭图标设置位置
			LayoutParams closeParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The close icon is aligned to the page's top-right corner through mWebView's
			// generated id, which works because both views are children of mWebViewRoom.
			closeParams.addRule(RelativeLayout.ALIGN_TOP, mWebView.getId());
			closeParams.addRule(RelativeLayout.ALIGN_RIGHT, mWebView.getId());
			checkParent(close);
			mWebViewRoom.addView(close, closeParams);

			checkParent(mWebViewRoom);
			mMainRoom.addView(mWebViewRoom, webRoomParam);
		}

	}

	private RelativeLayout reContainer;
	private CornerImageView ivLogo;
	private CustomRoundButton roundButton;
	private TextView tvTitle;
	private RatingStarView ratingStarView;
	private TextView ratingTextDes;

	/**
	 * 在视频顶部添加控件
	 */
	private void addControlView() {
		// Places a transparent, clickable view over part of the video according to vcclick: 1
		// covers the left half, 2 the right half, 3 the full width, and any other value adds
		// nothing. Each tap resets isJumpLpg and calls downloadlpg.
		try {
			controlView = new View(this);
			controlView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isJumpLpg.set(false);
					downloadlpg();
				}
			});
			// 控件的高度限制
			int h = ScreenUtil.getScreenHeight(this)
							- ScreenUtil.dip2px(AdVideoActivity.this, 170);
			// Sizes: the view starts 40dp down and is the screen height minus 170dp tall; a half
			// is the screen width / 2 minus 30dp. On a 1080x1920 screen at density 3 that gives
			// 540 - 90 = 450 pixels wide and 1920 - 510 = 1410 pixels high.
			switch (mVideoView.mAdEntity.vcclick) {
			case 1:
				int lw = ScreenUtil.getScreenWidth(this) / 2
								- ScreenUtil.dip2px(AdVideoActivity.this, 30);
				LayoutParams vp1 = new LayoutParams(lw, h);
				vp1.setMargins(0, ScreenUtil.dip2px(AdVideoActivity.this, 40), 0, 0);
				vp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				vp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mMainRoom.addView(controlView, vp1);
				break;
			case 2:
				int lw2 = ScreenUtil.getScreenWidth(this) / 2
								- ScreenUtil.dip2px(AdVideoActivity.this, 30);
				LayoutParams vp2 = new LayoutParams(lw2, h);
				vp2.setMargins(0, ScreenUtil.dip2px(AdVideoActivity.this, 40), 0, 0);
				vp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				vp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				mMainRoom.addView(controlView, vp2);
				break;
			case 3:
				int w = ScreenUtil.getScreenWidth(this);
				LayoutParams vp = new LayoutParams(w, h);
				vp.setMargins(0, ScreenUtil.dip2px(AdVideoActivity.this, 40), 0, 0);
				vp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				vp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mMainRoom.addView(controlView, vp);
				break;
			default:
				LogUtil.d("don't add View to video top view");
				break;
			}

		} catch (Exception e) {
			LogUtil.e(e.toString());
		}

	}

	/**
	 * Detaches a view from any current parent so it can be added elsewhere. ViewGroup.addView
	 * throws IllegalStateException for a view that still has a parent, which is why this call
	 * precedes most addView calls here. A null view throws NullPointerException.
	 */
	private void checkParent(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (null != parent) {
			parent.removeView(view);
		}
	}

	/**
	 * Slides in from one own height below to its resting place over 400 ms. The controls are moved
	 * at the start because callers set the panel VISIBLE before starting the animation.
	 */
	private TranslateAnimation getEnterAnimation() {
		TranslateAnimation mAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		mAnimation.setDuration(400);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				changeBottomView();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		return mAnimation;
	}

	/**
	 * Slides down by one own height over 400 ms. The controls are moved back only at the end, once
	 * the panel's visibility is no longer VISIBLE.
	 */
	private TranslateAnimation getExitAnimation() {
		TranslateAnimation mAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);

		mAnimation.setDuration(400);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				changeBottomView();
			}
		});
		return mAnimation;
	}

	// 更改底部的view父结构
	private void changeBottomView() {
		// Moves the player's bottomContainer according to the panel's visibility. When the panel
		// is visible, the container goes to the top of controlBarRoom, half of 55dp tall with
		// 10-pixel margins (165 / 2 = 82 pixels at density 3). Otherwise it returns to
		// mCoverContainer with the player's own params. It does nothing if the container is
		// missing or detached.
		try {
			if (mVideoView.bottomContainer == null
							|| mVideoView.bottomContainer.getParent() == null) {
				return;
			}
			if (null != mWebViewRoom && mWebViewRoom.getVisibility() == View.VISIBLE) {
				try {
					int bottomContainerHight = JMUtils.dip2px(
							AdVideoActivity.this, 55);
					LayoutParams bottomParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							bottomContainerHight / 2);
					bottomParams.setMargins(10, 10, 10, 10);
					bottomParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					if (mVideoView.bottomContainer != null && mVideoView.bottomContainer.getParent() != null) {
					checkParent(mVideoView.bottomContainer);
				controlBarRoom.addView(mVideoView.bottomContainer, bottomParams);
					}
				} catch (Throwable e) {
					LogUtil.e(e.toString());
				}
			} else {
				try {
					checkParent(mVideoView.bottomContainer);
					mVideoView.mCoverContainer
							.addView(mVideoView.bottomContainer,
									mVideoView.mControlBottonView.getVP());
				} catch (Throwable e) {
					LogUtil.e(e.toString());
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e.toString());
		}
	}

	/** * 闪动的动画 * @param CycleTimes 动画循环次数 * @return Animation */
	public static Animation shakeAnimation(int CycleTimes) {
		// Moves the view 20 pixels down and back. CycleInterpolator(6) fits 6 cycles into each
		// 9000 ms run, which is one bounce every 1.5 s, and the run repeats 100000 times.
		Animation translateAnimation = new TranslateAnimation(0, 0, 0, 20);
		translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
		translateAnimation.setRepeatCount(100000);
		translateAnimation.setDuration(9000);
		return translateAnimation;
	}

	/**
	 * Creates the landing page bound to the ad, with this activity as click callback, download
	 * listener and the JavaScript object wzad, which exposes getFVideoHeight, downloadlpg and
	 * clickRange. It loads the ad's vhtml after HtmlUtil.changeBtn with isbtn when present,
	 * otherwise the lpg URL.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private WZAdWebView getWebView() {
		WZAdWebView webView = new WZAdWebView(this);
		webView.setId(JMUtils.generateViewId());
		webView.setAd(mVideoView.mAdEntity);
		webView.setWebClick(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		webView.setWebViewClient(new LPGClient());
		webView.setWebChromeClient(new LPGWebChromeClient());
		// Records the page's touch coordinates for the reports. Returning false lets the WebView
		// handle the touch as usual.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dx = motionEvent.getX();
					dy = motionEvent.getY();
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					ux = motionEvent.getX();
					uy = motionEvent.getY();
					break;
				default:
					break;
				}
				return false;
			}
		});
		webView.setDownloadListener(this);
		webView.addJavascriptInterface(this, "wzad");
		if (!Utils.stringIsEmpty(mVideoView.mAdEntity.vhtml)){
			// The rewritten markup is stored back into the ad entity, so any later reader of vhtml
			// sees the changed version.
			mVideoView.mAdEntity.vhtml = HtmlUtil.changeBtn(
					mVideoView.mAdEntity.vhtml, mVideoView.mAdEntity.isbtn);
			webView.loadDataWithBaseURL("", mVideoView.mAdEntity.vhtml,
					"text/html", "UTF-8", "");
		}else{
			try {
				// With no markup, the coordinates start from the player's own recorded touch. A
				// report sent before any touch on this page therefore carries the click that
				// opened it.
				dx = mVideoView.mDownX;
				dy = mVideoView.mDownY;
				ux = mVideoView.mUpX;
				uy = mVideoView.mUpY;
			} catch (Throwable e) {
				LogUtil.e(e.toString());
			}
			webView.loadUrl(mVideoView.mAdEntity.lpg);
		}
		return webView;
	}

	/**
	 * Changes only the requested orientation and the FULLSCREEN and LAYOUT_NO_LIMITS window flags.
	 * The player is resized separately by setVideoScreen.
	 */
	public void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * Only the non-full-video layouts follow rotation. The portrait full-screen video keeps the
	 * size set in initFullSView.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 若是订制全屏，就直接不处理
		if (!isFullVideo) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setVideoScreen(true);
			} else {
				setVideoScreen(false);
			}
		}
	}

	/** * 设置视频横竖屏 动态刷新 * @param fullScreen * true  全屏 * false  窗口 */
	public void setVideoScreen(boolean fullScreen) {
		// Full screen caches the windowed size if it has not been captured yet, then sizes the
		// player and mVideoRoom to the screen. Windowed restores the cached size or, if none was
		// captured, derives it from the short screen side at 16:9, so a 1080-wide screen gives
		// 1080 by about 608. The same params object is given to both views.
		if (fullScreen) {// 全屏
			mVideoView.currentScreen = Jmvd.SCREEN_WINDOW_FULLSCREEN;
			if (nFullH == 0 || nFullW == 0) {
				nFullH = mVideoView.getHeight();
				nFullW = mVideoView.getWidth();
			}
			Jmvd.hideSupportActionBar(this);
			// 视频设全屏
			RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(
					ScreenUtil.getScreenWidth(this),
					ScreenUtil.getScreenHeight(this));
			mVideoView.setLayoutParams(fullParams);
			mVideoRoom.setLayoutParams(fullParams);
		} else {// 小屏
			mVideoView.currentScreen = Jmvd.SCREEN_WINDOW_NORMAL;
			if (nFullW == 0 || nFullH == 0) {
				nFullW = ScreenUtil.getScreenHeight(this) > ScreenUtil.getScreenWidth(this) ? 
						ScreenUtil.getScreenWidth(this) :ScreenUtil.getScreenHeight(this);
				nFullH = ScreenUtil.getHeightForWidth((int)nFullW, ScreenUtil.RATIO_TYPE_16_9);
			}
			RelativeLayout.LayoutParams normalParams = new RelativeLayout.LayoutParams(
					(int)nFullW, (int)nFullH);
			mVideoView.setLayoutParams(normalParams);
			mVideoRoom.setLayoutParams(normalParams);
		}
		// Lets the player update its fullscreen button icon after currentScreen has changed.
		mVideoView.changeFullScreenButtonState();
	}

	/**
	 * Callable from page JavaScript. It returns 0 when no player is present, for example after
	 * clearVideo.
	 */
	@JavascriptInterface
	public int getFVideoHeight() {
		int height = 0;
		if(mVideoView != null){
			height = mVideoView.getHeight();
		}
		return height;
	}

	/**
	 * One-shot guard for downloadlpg, also read by the close button to tell whether the landing
	 * flow already ran.
	 */
	private AtomicBoolean isJumpLpg = new AtomicBoolean(false);

	/** 开启落地页 */
	@JavascriptInterface
	public void downloadlpg() {
		// The first call sets isJumpLpg, and later calls do nothing until a button resets it. With
		// clktype 1 it queues the redirect at the head of the HttpUtil queue with the coordinates
		// filled into lpg, and the reply continues in onResult and then onTouchClick. Any other
		// clktype goes straight to onTouchClick with no click id.
		if (!isJumpLpg.get()) {
			isJumpLpg.set(true);
			if (mVideoView.mAdEntity.clktype == 1) {
				clickType = ON_TOUCH;
				HttpUtil.AddTaskToQueueHead(
						Utils.replaceXY(mVideoView.mAdEntity.lpg, dx,
								dy, ux, uy, getClass().getName()),
						Constants.MSG_REQUES_LPG, new GdtParser(), this);
			} else {
				onTouchClick("");
			}
		}
	}

	// 点击范围
	@JavascriptInterface
	public void clickRange(int id) {
		// Callable from page JavaScript. It acts only when the id equals the ad's isbtn; any other
		// id is silently ignored. Calls less than 1000 ms apart only show a toast. Unlike
		// downloadlpg it does not touch isJumpLpg.
		long now = System.currentTimeMillis();
		LogUtil.d("clickRange: isBtn:" + id);
		if (now - mLastClickRangeTime > 1000) {
			mLastClickRangeTime = now;
			if (id == mVideoView.mAdEntity.isbtn) {
				if (mVideoView.mAdEntity.clktype == 1) {
					clickType = ON_TOUCH;
					HttpUtil.AddTaskToQueueHead(
							Utils.replaceXY(mVideoView.mAdEntity.lpg, dx,
									dy, ux, uy, getClass().getName()),
							Constants.MSG_REQUES_LPG, new GdtParser(), this);
				} else {
					onTouchClick("");
				}
			}
		} else {
			Toast.makeText(AdVideoActivity.this, "您点的太快了", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/** 点击范围及落地页 */
	private void onTouchClick(String gdtClickId) {
		// The steps run in order: write the coordinates into lpg and read its scheme, send the
		// type 524 click reports, notify the feed and full-screen listeners, then open something.
		// A resolvable deep link opens only if pkg is installed; otherwise http(s) links that look
		// like an APK, or ads with act 2, start a download, other http(s) links open AdActivity,
		// and any other scheme opens an external intent.
		try {
			Uri uri = null;
			String scheme = "";
			try {
				// The rewritten URL is stored back into the ad, so toAdActivity and the download
				// record both use it. If parsing fails, scheme stays empty and the last branch
				// below handles the link.
				mVideoView.mAdEntity.lpg = Utils.replaceXY(
						mVideoView.mAdEntity.lpg, dx, dy, ux, uy,
						getClass().getName());
				uri = Uri.parse(mVideoView.mAdEntity.lpg);
				scheme = uri.getScheme().toLowerCase();
			} catch (Throwable e) {
			}

			try {
				String viewLocation = "";
				// The reported view position comes from the player when the ad has no vhtml, and
				// from the web page otherwise.
				if(mVideoView != null && mVideoView.mAdEntity != null && Utils.stringIsEmpty(mVideoView.mAdEntity.vhtml)){
					viewLocation = Utils.getViewLocation(mVideoView);
				}else{
					viewLocation = Utils.getViewLocation(mWebView);
				}
				new ReportRule.Builder()
						// 点击汇报
						.arrayList(mVideoView.mAdEntity.lpgclick)
						.clickXY(dx, dy, ux, uy)
						.setIsfxy(mVideoView.mAdEntity.isfxy)
						.currentPosition((int) JMMediaManager.getCurrentPosition() / 1000)
						.sendTypeId(524)
						.change_WH(Utils.getRigthWH(getBaseContext()),
								Utils.getErroWH(getBaseContext()),
								viewLocation).setGdtClickId(gdtClickId)
						.setRequestListener(new OnSendReportListener() {
							@Override
							public void onSuccess(String url) {
								try {
									if (null != mVideoView
											&& null != mVideoView.mAdEntity) {
										// A delivered report URL is removed from lpgclick,
										// together with its "@@" variant, so that it is not sent
										// again.
										if(mVideoView.mAdEntity.lpgclick != null){
											mVideoView.mAdEntity.lpgclick
													.remove(url);
											mVideoView.mAdEntity.lpgclick
													.remove(url + "@@");
										}
									}
								} catch (Throwable e) {
								}
							}
						}).build().sendReportTrack();

			} catch (Throwable e) {
			}
			
			try {
				// The feed listener receives true when lpgclick still holds URLs at this moment,
				// and false when the list is empty or missing.
				if(mVideoView.mOnFeedVideoListener != null && mVideoView.getJMobFeedAd() != null){
					if (mVideoView.mAdEntity.lpgclick != null && !mVideoView.mAdEntity.lpgclick.isEmpty()) {
						// 有汇报上去的点击
						mVideoView.mOnFeedVideoListener.onFeedVideoClick(true,mVideoView.getJMobFeedAd());
					}else{
						// 没有汇报上去的点击
						mVideoView.mOnFeedVideoListener.onFeedVideoClick(false,mVideoView.getJMobFeedAd());
					}
				}
			} catch (Throwable e) {
			}
			
			try {
				if(mVideoView.getFullScreenVideoAdListener() != null){
					// isFirstClick is passed and then cleared, so only the first click through
					// this path reports true.
					mVideoView.getFullScreenVideoAdListener().onFullScreenVideolAdClick(mVideoView.isFirstClick);
					mVideoView.isFirstClick = false;
				}
			} catch (Throwable e2) {
			}

			// 唤起App深度链
			Intent deepLinkIntent = null;
			if (!TextUtils.isEmpty(mVideoView.mAdEntity.dplink)) {
				deepLinkIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(mVideoView.mAdEntity.dplink));
			}

			if (deepLinkIntent != null
					&& Utils.deviceCanHandleIntent(this,
							deepLinkIntent)) {
				// NEW_TASK and RESET_TASK_IF_NEEDED open the target app in its own task. A
				// resolvable deep link whose pkg is missing or not installed only logs and does
				// not fall back to the page.
				deepLinkIntent.setAction(Intent.ACTION_VIEW);// action
				deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				if (!TextUtils.isEmpty(mVideoView.mAdEntity.pkg)
						&& AppUtils.isPkgInstalled(this, mVideoView.mAdEntity.pkg)) {
					startActivity(deepLinkIntent);
					new ReportRule.Builder().clickXY(dx, dy, ux, uy)
							.setIsfxy(mVideoView.mAdEntity.isfxy)
							.arrayList(mVideoView.mAdEntity.kt)
							.sendTypeId(523).build()
							.sendReportTrack();
				} else {
					LogUtil.d("--no app:"
							+ mVideoView.mAdEntity.pkg
							+ "  don't jump app and report");
				}
			} else if (scheme.equals("http") || scheme.equals("https")) {// 跳内置浏览器或下载
				// An http(s) link counts as a download when its path ends in .apk, Utils.isAPK
				// accepts it, or the ad's act is 2. The record's URL is updated first so that the
				// service downloads this address.
				String path = uri.getPath().toLowerCase();
				if (path.endsWith(".apk") || Utils.isAPK(mVideoView.mAdEntity.lpg)|| mVideoView.mAdEntity.act == 2) {// 文件路径是.apk
					DatabaseUtils.updateRecordUrl(this, mVideoView.mAdEntity.lpg,
							SQId);
					startDownLoad(SQId);
					Utils.showToast(this, "继续下载中...请稍候!");
				} else {
					toAdActivity();
				}
			} else {
				// Other schemes are converted through getUrlFromDepLink and opened only if some
				// app can handle the result.
				mVideoView.mAdEntity.lpg = Utils
						.getUrlFromDepLink(mVideoView.mAdEntity.lpg);
				Intent tmpIntent = new Intent();
				tmpIntent.setAction(Intent.ACTION_VIEW);
				tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				tmpIntent.setData(Uri.parse(mVideoView.mAdEntity.lpg));
				if (Utils.deviceCanHandleIntent(this,
						tmpIntent)) {
					startActivity(tmpIntent);
				}
			}
		} catch (Exception e) {
			LogUtil.e("try catch -->onTouchClick err.", e);
		}
	}

	/**
	 * Passes the landing URL with coordinates written in, plus the optional dplink, appname and
	 * pkg, the button settings, dtimes and the record id, so AdActivity can keep updating the same
	 * download row.
	 */
	private void toAdActivity() {
		Intent intent = new Intent(AdVideoActivity.this, AdActivity.class);
		intent.putExtra("url", Utils.replaceXY(mVideoView.mAdEntity.lpg, dx,
				dy, ux, uy,"toAdActivity"));
		if (!TextUtils.isEmpty(mVideoView.mAdEntity.dplink)) {
			intent.putExtra("dplink", mVideoView.mAdEntity.dplink);
		}
		if (!Utils.stringIsEmpty(mVideoView.mAdEntity.appname)) {
			intent.putExtra("appname", mVideoView.mAdEntity.appname);
		}
		if (!Utils.stringIsEmpty(mVideoView.mAdEntity.pkg)) {
			intent.putExtra("pkg", mVideoView.mAdEntity.pkg);
		}
		intent.putExtra("btnsz", mVideoView.mAdEntity.btnsz);
		intent.putExtra("btnid", mVideoView.mAdEntity.btnid);
		intent.putExtra("dtimes", mVideoView.mAdEntity.dtimes);
		intent.putExtra("sq_id", SQId);
		startActivity(intent);
	}

	/**
	 * Redirect reply for requests queued by the activity itself. A ret of "0" with a click id
	 * rewrites lpgclick and replaces __CLICK_ID__ in the stored record's install, activation and
	 * download URLs. The pending flow then resumes by clickType: a touch takes the reply's
	 * destination as the new lpg, a download replaces onDownloadStart_url. An empty destination
	 * keeps the old URL.
	 */
	@Override
	public void onResult(Object result) {
		TaskEntity taskEntity = (TaskEntity) result;
		if (Constants.MSG_REQUES_LPG == taskEntity.taskId) {
			GdtEntity gdtEntity = (GdtEntity) taskEntity.outObject;
			String gdtClickId = "";
			if (!TextUtils.isEmpty(gdtEntity.getRet())
					&& gdtEntity.getRet().equals("0") && !TextUtils.isEmpty(gdtEntity.getClickid())) {
				mVideoView.mAdEntity.lpgclick = Utils.replaceClickId(
						mVideoView.mAdEntity.lpgclick, gdtEntity.getClickid());

				Record updateParamRecord = DatabaseUtils.getRecordById(
						getBaseContext(), SQId);
				updateParamRecord.setInstallsucc(updateParamRecord
						.getInstallsucc().replaceAll("__CLICK_ID__",
								gdtEntity.getClickid()));
				updateParamRecord.setAppactive(updateParamRecord
						.getAppactive()
						.replaceAll("__CLICK_ID__", gdtEntity.getClickid()));
				updateParamRecord.setDownsucc(updateParamRecord.getDownsucc()
						.replaceAll("__CLICK_ID__", gdtEntity.getClickid()));
				DatabaseUtils.updateRecord(getBaseContext(), updateParamRecord,
						SQId);
				gdtClickId = gdtEntity.getClickid();
			}
			// The click id is passed on so that onTouchClick's reports carry it.
			if (clickType == ON_TOUCH) {
				if (!TextUtils.isEmpty(gdtEntity.getDstlink(mVideoView.mAdEntity.noxy))) {
					mVideoView.mAdEntity.lpg = gdtEntity
							.getDstlink(mVideoView.mAdEntity.noxy);
					if (mVideoView.mAdEntity.lpg.contains("__CLICK_ID__")) {
						mVideoView.mAdEntity.lpg = mVideoView.mAdEntity.lpg
								.replaceAll("__CLICK_ID__",
										gdtEntity.getClickid());
					}
				}
				onTouchClick(gdtClickId);
			}
			if (clickType == ON_DOWNLOADLISTENER) {
				if (!TextUtils.isEmpty(gdtEntity.getDstlink(mVideoView.mAdEntity.noxy))) {
					onDownloadStart_url = gdtEntity.getDstlink(mVideoView.mAdEntity.noxy);
					if (onDownloadStart_url.contains("__CLICK_ID__")) {
						onDownloadStart_url = onDownloadStart_url.replaceAll(
								"__CLICK_ID__", gdtEntity.getClickid());
					}
				}
				onDownloadStartClick(onDownloadStart_url);
			}
		}
	}

	/**
	 * A failed redirect still completes the pending action, with no click id and the URL that was
	 * already stored.
	 */
	@Override
	public void onError(Object error) {
		TaskEntity taskEntity = (TaskEntity) error;
		if (Constants.MSG_REQUES_LPG == taskEntity.taskId) {
			if (clickType == ON_TOUCH) {
				onTouchClick("");
			}
			if (clickType == ON_DOWNLOADLISTENER) {
				onDownloadStartClick(onDownloadStart_url);
			}
		}
	}

	/**
	 * Starts DownloadService with action b, the record id and the ad's download options. If that
	 * service is not found running right afterwards, gdService is started with identical extras.
	 * Any failure is only logged.
	 */
	private void startDownLoad(long SQId) {
		try {
			Utils.showToast(this, "正在下载中...请稍候!");
			Intent tmpIntent = new Intent(getApplicationContext(),
					DownloadService.class);
			tmpIntent.putExtra("action", "b");
			tmpIntent.putExtra("id", SQId);
			tmpIntent.putExtra("isdown", true);
			tmpIntent.putExtra("dtimes", dtimes);
			tmpIntent.putExtra("hidedtip", mVideoView.mAdEntity.hidedtip);
			tmpIntent.putExtra("pkg", mVideoView.mAdEntity.pkg);
			getApplicationContext().startService(tmpIntent);
			Log.d("startDownLoad",
					"DownloadService: "
							+ !Utils.isServiceExisted(this,
									DownloadService.class.getName()));
			if (!Utils.isServiceExisted(this,
					DownloadService.class.getName())) {
				Intent tmpIntent2 = new Intent(getApplicationContext(),
						gdService.class);
				tmpIntent2.putExtra("action", "b");
				tmpIntent2.putExtra("id", SQId);
				tmpIntent2.putExtra("isdown", true);
				tmpIntent2.putExtra("dtimes", dtimes);
				tmpIntent2.putExtra("hidedtip", mVideoView.mAdEntity.hidedtip);
				tmpIntent2.putExtra("pkg", mVideoView.mAdEntity.pkg);
				getApplicationContext().startService(tmpIntent2);
			}
		} catch (Throwable e) {
			Log.d(getClass().getName(), "start download err.", e);
		}

	}

	/**
	 * 点击下载连接
	 */
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// Stores the URL and the click type before any branching, because both onResult and
		// onError read them later to finish the download.
		clickType = ON_DOWNLOADLISTENER;
		onDownloadStart_url = url;
		if (mVideoView.mAdEntity.clktype == 1) {
			HttpUtil.AddTaskToQueueHead(
					Utils.replaceXY(mVideoView.mAdEntity.lpg, dx,
							dy, ux, uy, getClass().getName()),
					Constants.MSG_REQUES_LPG, new GdtParser(), this);
		} else {
			onDownloadStartClick(url);
		}
	}

	/**
	 * Only http(s) URLs that look like an APK get the type 524 report, the record update and the
	 * download; every other URL is ignored. A null URL or a URL without a scheme throws inside the
	 * try and is only logged.
	 */
	private void onDownloadStartClick(String url) {
		try {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme().toLowerCase();
			if (scheme.equals("http") || scheme.equals("https")) {
				String path = uri.getPath().toLowerCase();
				if (path.endsWith(".apk") || Utils.isAPK(url)) {
					new ReportRule.Builder()
							.arrayList(mVideoView.mAdEntity.lpgclick)
							.clickXY(dx, dy, ux, uy)
							.setIsfxy(mVideoView.mAdEntity.isfxy)
							.currentPosition(
									(int) JMMediaManager
											.getCurrentPosition()
											/ 1000)
							.sendTypeId(524).build()
							.sendReportTrack();
					DatabaseUtils.updateRecordUrl(getBaseContext(), url, SQId);
					startDownLoad(SQId);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
	}

	/**
	 * Intercepts link loads inside the landing page. What openMethod opens is this client's own
	 * url field, not the link passed to it, and the client is its own redirect listener, so
	 * replies resume in openMethod rather than in the activity.
	 */
	private class LPGClient extends WebViewClient implements TaskEntity.OnResultListener {
		private WebView view;
		private String url;

		public LPGClient() {
			super();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			long now = System.currentTimeMillis();
			// A link within 1000 ms of the previous one is swallowed: returning true keeps the
			// WebView from loading it.
			if (now - mLastClickTime > 1000) {
				mLastClickTime = now;
				this.view = view;
				if (!Utils.stringIsEmpty(url)) {
					this.url = url;
					// When the ad has no lpg, the first clicked link becomes it.
					if (Utils.stringIsEmpty(mVideoView.mAdEntity.lpg)) {
						mVideoView.mAdEntity.lpg = url;
					}
				}
				LogUtil.d("clickRange: shouldOverrideUrlLoading:" + url);
				// 重定向机制,如果开启重定向,点击后从后台重新获取对应的URL
				if (mVideoView.mAdEntity.clktype == 1 && mVideoView.isFirstClick) {
					try {
						mVideoView.mAdEntity.clktype = 0;
					} catch (Throwable e) {
					}
					HttpUtil.AddTaskToQueueHead(
							Utils.replaceXY(mVideoView.mAdEntity.lpg, dx,
									dy, ux, uy, getClass().getName()),
							Constants.MSG_REQUES_LPG, new GdtParser(), this);
					return true;
				} else {
					// Without a redirect, the ad's lpg replaces the clicked link as the target
					// that openMethod opens.
					this.url = mVideoView.mAdEntity.lpg;
				}
				isJumpLpg.set(true);
				return openMethod(mVideoView.mAdEntity.lpgclick, "");
			} else {
				Toast.makeText(AdVideoActivity.this, "点的太快了", Toast.LENGTH_SHORT)
						.show();
				return true;
			}
		}

		/**
		 * Sends the click reports, notifies the listeners, then opens the target: a resolvable
		 * deep link, an http(s) download or AdActivity, a tel or sms intent, or an external
		 * intent. It returns true whenever it handled the link itself.
		 */
		private boolean openMethod(final ArrayList<String> lpgclick,
				String gdtClickId) {
			try {

				// 新建report
				try {
					String viewLocation = "";
					if(mVideoView != null && mVideoView.mAdEntity != null && Utils.stringIsEmpty(mVideoView.mAdEntity.vhtml)){
						viewLocation = Utils.getViewLocation(mVideoView);
					}else{
						viewLocation = Utils.getViewLocation(mWebView);
					}
					new ReportRule.Builder()
							.arrayList(lpgclick).clickXY(dx, dy, ux, uy)
							.setIsfxy(mVideoView.mAdEntity.isfxy)
							// 横竖屏处理
							.change_WH(Utils.getRigthWH(getBaseContext()),
									Utils.getErroWH(getBaseContext()),
									viewLocation)
							.currentPosition(
									(int) JMMediaManager
											.getCurrentPosition()
											/ 1000)
							.sendTypeId(524)
							.setGdtClickId(gdtClickId)
							.setRequestListener(new OnSendReportListener() {
								@Override
								public void onSuccess(String url) {
									try {
										// Removes the URL from the passed list and from the ad's
										// list, which can be the same list object.
										lpgclick.remove(url);
										if (null != mVideoView
												&& null != mVideoView.mAdEntity) {
											if(mVideoView.mAdEntity.lpgclick != null){
												mVideoView.mAdEntity.lpgclick
														.remove(url);
											}
										}
									} catch (Throwable e) {
										LogUtil.e(e.toString());
									}
								}
							}).build().sendReportTrack();
				} catch (Throwable e) {
					LogUtil.e(e.toString());
				}
				try {
					if(mVideoView.mOnFeedVideoListener != null && mVideoView.getJMobFeedAd() != null){
						// Here the feed listener receives isFirstClick, which is then cleared; the
						// same flag is cleared again just below for the full-screen listener.
						mVideoView.mOnFeedVideoListener.onFeedVideoClick(mVideoView.isFirstClick,mVideoView.getJMobFeedAd());
						mVideoView.isFirstClick = false;
					}
				} catch (Throwable e) {
					LogUtil.e(e.toString());
				}
				
				try {
					if(mVideoView.getFullScreenVideoAdListener() != null){
						mVideoView.getFullScreenVideoAdListener().onFullScreenVideolAdClick(mVideoView.isFirstClick);
						mVideoView.isFirstClick = false;
					}
				} catch (Throwable e) {
					LogUtil.e(e.toString());
				}

				// Unlike onTouchClick, any resolvable deep link opens here without checking that
				// pkg is installed.
				if (!Utils.stringIsEmpty(mVideoView.mAdEntity.dplink)) {
					Intent tmpIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(mVideoView.mAdEntity.dplink));
					if (Utils.deviceCanHandleIntent(
							AdVideoActivity.this, tmpIntent)) {
						tmpIntent.setAction(Intent.ACTION_VIEW);
						tmpIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						startActivity(tmpIntent);
						new ReportRule.Builder().clickXY(dx, dy, ux, uy)
								.setIsfxy(mVideoView.mAdEntity.isfxy)
								.arrayList(mVideoView.mAdEntity.kt)
								.sendTypeId(523).build()
								.sendReportTrack();
						return true;
					}
				}

				// url is this client's field. A null value or a scheme-less URL throws, and the
				// catch below falls back to the WebView's default handling.
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme().toLowerCase();

				if (scheme.equals("http") || scheme.equals("https")) {
					// The record's URL is updated for every http(s) target, including ones that
					// then open in AdActivity.
					DatabaseUtils.updateRecordUrl(AdVideoActivity.this,
							url, SQId);
					String path = uri.getPath().toLowerCase();
					// Here a path that merely contains .apk anywhere also counts as a download.
					if (path.endsWith(".apk") || path.contains(".apk")
							|| Utils.isAPK(url)|| mVideoView.mAdEntity.act == 2) {// 如果是apk文件，继续下载
						startDownLoad(SQId);
						return true;
					} else {
						if (isSendClick) {
							isSendClick = false;
						}
						toAdActivity();
						return true;
					}
				} else if (scheme.equals("tel")) {
					Intent tmpIntent = new Intent();
					tmpIntent.setAction(Intent.ACTION_VIEW);
					tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					tmpIntent.setData(Uri.parse(url));
					startActivity(tmpIntent);
					return true;
				} else if (scheme.equals("sms")) {
					Intent tmpIntent = new Intent();
					tmpIntent.setAction(Intent.ACTION_VIEW);
					tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					tmpIntent.setData(Uri.parse(url));
					startActivity(tmpIntent);
					return true;
				} else {
					// Other schemes are tried as they are first; only if no app resolves them is
					// the getUrlFromDepLink form tried. The result is true either way.
					Intent tmpIntent2 = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					if (Utils.deviceCanHandleIntent(AdVideoActivity.this,
							tmpIntent2)) {
						startActivity(tmpIntent2);
						return true;
					}
					url = Utils.getUrlFromDepLink(url);
					Intent tmpIntent = new Intent();
					tmpIntent.setAction(Intent.ACTION_VIEW);
					tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					tmpIntent.setData(Uri.parse(url));
					if (Utils.deviceCanHandleIntent(AdVideoActivity.this,
							tmpIntent)) {
						startActivity(tmpIntent);
					}
					return true;
				}
			} catch (Exception e) {
				LogUtil.e(e.toString());
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Reply to the redirect started from the page. On ret "0" with a click id, every lpgclick
		 * URL gets the click id and the coordinates, and downsucc, installsucc and appactive get
		 * the click id. The reply's destination, with coordinates written in, becomes both url and
		 * the ad's lpg. noxy here is the copy taken in onCreate.
		 */
		@Override
		public void onResult(Object result) {
			TaskEntity taskEntity = (TaskEntity) result;
			if (Constants.MSG_REQUES_LPG == taskEntity.taskId) {
				GdtEntity gdtEntity = (GdtEntity) taskEntity.outObject;
				String gdtClickId = "";
				ArrayList<String> newLpgclick = new ArrayList<String>();
				if (!TextUtils.isEmpty(gdtEntity.getRet())
						&& gdtEntity.getRet().equals("0") && !TextUtils.isEmpty(gdtEntity
								.getClickid())) {
					for (String clickUrl : mVideoView.mAdEntity.lpgclick) {
						newLpgclick.add(Utils.replaceXY(clickUrl.replaceAll(
								"__CLICK_ID__", gdtEntity.getClickid()), dx,
								dy, ux, uy, "openMethod_1"));
					}
					mVideoView.mAdEntity.lpgclick = newLpgclick;
					mVideoView.mAdEntity.downsucc = Utils.replaceClickId(
							mVideoView.mAdEntity.downsucc,
							gdtEntity.getClickid());
					mVideoView.mAdEntity.installsucc = Utils
							.replaceClickId(mVideoView.mAdEntity.installsucc,
									gdtEntity.getClickid());
					mVideoView.mAdEntity.appactive = Utils.replaceClickId(
							mVideoView.mAdEntity.appactive,
							gdtEntity.getClickid());
					gdtClickId = gdtEntity.getClickid();
					if (!Utils.stringIsEmpty(gdtEntity.getDstlink(noxy))) {
						url = Utils.replaceXY(gdtEntity.getDstlink(noxy), dx, dy, ux, uy,
								"openMethod");
						if (url.contains("__CLICK_ID__")) {
							url = url.replaceAll("__CLICK_ID__",
									gdtEntity.getClickid());
						}
						mVideoView.mAdEntity.lpg = url;
					}
				}
				// openMethod runs whether or not the reply carried a click id; without one it uses
				// the old URLs.
				openMethod(mVideoView.mAdEntity.lpgclick, gdtClickId);
			}
		}

		@Override
		public void onError(Object error) {
			TaskEntity taskEntity = (TaskEntity) error;
			if (Constants.MSG_REQUES_LPG == taskEntity.taskId) {
				// A failed redirect falls back to the stored lpgclick and url with no click id.
				openMethod(mVideoView.mAdEntity.lpgclick, "");
			}
		}
	}

	/**
	 * Handles page dialogs natively and asks for location permission with a dialog, skipping both
	 * once the activity is finishing or destroyed.
	 */
	private class LPGWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url,
				final String message, JsResult result) {
			// isDestroyed needs API 17, so older devices skip this check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				if(isDestroyed() || isFinishing()){
					return true;
				}
			}
			new AlertDialog.Builder(AdVideoActivity.this,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK)
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							}).create().show();
			// The alert is confirmed at once, so page JavaScript continues without waiting for the
			// dialog to be dismissed.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			// Confirm dialogs are accepted immediately, and no UI is shown.
			result.confirm();
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			// Prompts are also confirmed at once without showing the user anything.
			result.confirm();
			return super.onJsPrompt(view, url, message, message, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
		}

		/**
		 * Allow grants the origin for this request only, because retain is false. Deny, cancel, or
		 * an activity that is already going away all refuse.
		 */
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				if(isDestroyed() || isFinishing()){
					callback.invoke(origin, false, false);
					return;
				}
			}
			new AlertDialog.Builder(AdVideoActivity.this,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK)
					.setMessage(origin + " 请求获取您的位置信息")
					.setPositiveButton("允许",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									callback.invoke(origin, true, false);
								}
							})
					.setNegativeButton("拒绝",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									callback.invoke(origin, false, false);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							callback.invoke(origin, false, false);
						}
					}).create().show();
		}

	}

	@Override
	public void onWebViewLoadFinish(WebView view) {

	}

	/**
	 * Called by WZAdWebView on a page click. It only tells the feed listener whether unsent
	 * lpgclick URLs remain, and it sends no reports itself.
	 */
	@Override
	public void onWebViewClick(WebView view, boolean isButton) {
		try {
			if(mVideoView.mOnFeedVideoListener != null && mVideoView.getJMobFeedAd() != null){
				if (mVideoView.mAdEntity.lpgclick != null && !mVideoView.mAdEntity.lpgclick.isEmpty()) {
					// 有汇报上去的点击
					mVideoView.mOnFeedVideoListener.onFeedVideoClick(true,mVideoView.getJMobFeedAd());
				}else{
					// 没有汇报上去的点击
					mVideoView.mOnFeedVideoListener.onFeedVideoClick(false,mVideoView.getJMobFeedAd());
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e.toString());
		}
	}

	@Override
	public void onPageStarted() {

	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onResume() {
		// Playback resumes and pauses through static Jmvd calls, so these act on whichever player
		// Jmvd currently tracks.
		Jmvd.onPlayOnResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		Jmvd.onPlayOnPause();
		super.onPause();
	}

	/**
	 * While this activity is hidden the player is marked as not replaceable. finishActivity sets
	 * it back to true when handing the player to its list.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mVideoView != null) {
			mVideoView.setCanReplace(false);
		}
	}

	/**
	 * In full-screen-video mode, back does nothing, so only the close button leaves. Otherwise, in
	 * landscape back returns to window size, and in portrait it closes through finishActivity.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		if (null != intent && intent.hasExtra(ParserTags.fsv)
				&& intent.getStringExtra(ParserTags.fsv).equals(ParserTags.fsv)) {
			return;
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen(false);
			setVideoScreen(false);
		} else {
			finishActivity();
			super.onBackPressed();
		}
	}

	/**
	 * Destroys the page, then either releases the player (fsv mode) or hands it back to its list
	 * as a list player, restarting AutoPlayManager for autoplay players. It then sends the type
	 * 528 lpgclose reports for the ad and finishes.
	 */
	@Override
	public void finishActivity() {

		try {
			if (mMainRoom != null && mWebView != null) {
				mMainRoom.removeView(mWebView);
				mWebView.destroy();
				mWebView = null;
			}
			// The full-screen branch clears mVideoView, so its ad is kept for the lpgclose report.
			final AdEntity entity = mVideoView == null ? null : mVideoView.mAdEntity;

			if (mVideoView != null) {
				try {
					if (getIntent().hasExtra(ParserTags.fsv)
							&& getIntent().getStringExtra(ParserTags.fsv).equals(ParserTags.fsv)) {
						// In fsv mode the player is released and JmvdMgr's full-screen player is
						// cleared, so the entity captured above is what the report uses.
						clearVideo();
					} else {
						// 竖屏内嵌
						mVideoView.setCanReplace(true);
						mVideoView.currentScreen = Jmvd.SCREEN_WINDOW_LIST;
						// The current state is saved as the switch-parent state, which
						// initDefModel checks the next time this player is moved in.
						mVideoView.setmSwitchParentState(mVideoView.currentState);
						if (mVideoView.isAutoPlay()) {
							AutoPlayManager.getInstance().start();
						}
						if (mVideoView.getBackView() != null) {
							mVideoView.getBackView()
									.setVisibility(View.GONE);
						}
					}
				} catch (Throwable e) {
					LogUtil.e(e.toString());
				}
			}
			ReportRule.Builder builder = new ReportRule.Builder();
			// Without an ad there is nothing to report, so the activity just finishes.
			if (null == entity) {
				finish();
				return;
			}
			builder.arrayList(entity.lpgclose)
					.setIsfxy(entity.isfxy)
					.sendTypeId(528)
					.setRequestListener(new OnSendReportListener() {
						@Override
						public void onSuccess(String url) {
							try {
								// A delivered URL is removed from lpgclose, together with its "@@"
								// variant, so that it is not sent again.
								entity.lpgclose.remove(url);
								entity.lpgclose.remove(url
										+ "@@");
							} catch (Throwable e) {
								LogUtil.e(e.toString());
							}
						}
					}).build().sendReportTrack();
			finish();
		} catch (Throwable e) {
			// On any failure the player is released, even in list mode, before finishing, so no
			// half-returned player remains.
			clearVideo();
			if (!isFinishing()) {
				finish();
			}
		}
	}

	/** 清空Video视图 */
	private void clearVideo() {
		// Order matters: the player is removed from its room before release, completion and timer
		// cancel. The shared media player and JmvdMgr's full-screen player are then cleared, and
		// mVideoView is set to null, so later handlers see no player.
		try {
			if (mVideoRoom != null && mVideoView != null) {
				mVideoRoom.removeView(mVideoView);
				mVideoRoom = null;
			}

			if (null != mVideoView) {
				mVideoView.release();
				mVideoView.onCompletion();
				mVideoView.cancelProgressTimer();
			}
			JMMediaManager.instance().releaseMediaPlayer();
			JmvdMgr.clearFullScreenVideo();
			mVideoView = null;
			// Only requests a garbage collection; the runtime may ignore it.
			Runtime.getRuntime().gc();
		} catch (Throwable e) {
			LogUtil.e(e.toString());
		}

	}

	@Override
	protected void onDestroy() {
		// Removes the page first and destroys it, then empties both rooms so that no view keeps
		// this activity referenced. Errors are ignored so that super.onDestroy always runs.
		try {
			if (mMainRoom != null && mWebView != null) {
				mMainRoom.removeView(mWebView);
				mWebView.clearView();
				mWebView.destroy();
				mWebView = null;
				mMainRoom.removeAllViews();
				mMainRoom = null;
			}
			if (mVideoRoom != null) {
				mVideoRoom.removeAllViews();
			}
			JmvdMgr.clearFullScreenVideo();
		} catch (Throwable e) {
		}
		super.onDestroy();
	}

	@Override
	public void onVideoPlayCompleted() {
	}

	/**
	 * Set when onTimerEnd opens the panel by itself.
	 */
	private AtomicBoolean isAutoShow = new AtomicBoolean(false);// 是否自动打开落地页
	/**
	 * Set once the timer has fired or the close button has called onTimerEnd. After that, the
	 * close button closes instead of opening the panel.
	 */
	private AtomicBoolean isTimerShow = new AtomicBoolean(false);// 是否定时自动打开落地页
	/**
	 * Called by the player's timer through OnVideoPlayed and also directly by the close button. In
	 * the portrait type it slides the hidden web panel in, but only the first time. In every type
	 * it marks the timer as fired.
	 */
	@Override
	public void onTimerEnd() {
		// 定时自动跳出落地页 
		if(type==VIDEO_TYPE_PORTRAIT){
			if(mWebViewRoom.getVisibility()!=View.VISIBLE){
				if(!isTimerShow.get()){
					// 还没有定时自己打开过落地页
					isAutoShow.set(true);
					mWebViewRoom.setVisibility(View.VISIBLE);
					mWebViewRoom.startAnimation(getEnterAnimation());
				}
			}
		} 
		isTimerShow.set(true);
	}
}
