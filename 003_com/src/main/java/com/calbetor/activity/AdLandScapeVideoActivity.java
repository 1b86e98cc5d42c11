/*
 * Shows an already-created video ad player in landscape beside or beneath a landing-page WebView,
 * and turns taps on the video, the info box, the page and page JavaScript into click reports, deep
 * links, AdActivity launches or APK downloads. onCreate takes the player from JmvdMgr;
 * initFullSView then builds the layout through initDefModel and addControlView and starts
 * playback. Every click path ends in onTouchClick, onDownloadStartClick or LPGClient.openMethod.
 * When the ad's clktype is 1, an lpg request runs first, and its onResult or onError callback
 * continues the path. The touch coordinates, SQId and the ad entity's lpg and lpgclick fields are
 * shared, changing state.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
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
import android.widget.RelativeLayout;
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

public class AdLandScapeVideoActivity extends BaseActivity implements DownloadListener,
        TaskEntity.OnResultListener, WZAdWebViewCallback, OnVideoPlayed {

    /**
     * Values stored in type. Landscape is chosen only when the ad is wider than tall, and gives a
     * landing page that is hidden and slides in over the video. Portrait places the page in the
     * right half of the screen from the start.
     */
    private static final int VIDEO_TYPE_PORTRAIT = 1;//竖屏视频
    private static final int VIDEO_TYPE_LANDSCAPE = 2;//横屏视频

    /**
     * mMainRoom is the content root built by initDefModel. mVideoRoom holds the player, and
     * mWebViewRoom holds mWebView plus, in landscape, its close arrow.
     */
    private RelativeLayout mMainRoom;
    private RelativeLayout mVideoRoom;
    private WZAdWebView mWebView;
    private RelativeLayout mWebViewRoom;
    private Jmvd mVideoView;

    /**
     * Normal-mode size of the player, used by setVideoScreen to restore it after going full
     * screen. A value of 0 means no size has been captured yet.
     */
    private float nFullH;
    private float nFullW;

    /**
     * dx/dy hold the last ACTION_DOWN point and ux/uy the last move or up point. The info box and
     * WebView touch listeners write them, or getWebView copies them from the player.
     * Utils.replaceXY puts them into lpg and the report URLs.
     */
    private float dx;
    private float dy;
    private float ux;
    private float uy;

    private boolean isSendClick = true;
    /**
     * dtimes and noxy are copied from the ad entity in onCreate. dtimes is forwarded to the
     * download service. noxy selects which destination link GdtEntity.getDstlink returns.
     */
    private int dtimes;
    private int noxy = 0;
    /**
     * Remains -1 until a click path starts. ON_TOUCH (0) or ON_DOWNLOADLISTENER (2) tells onResult
     * and onError which continuation to run once the queued lpg request answers.
     */
    private int clickType = -1;
    private final int ON_TOUCH = 0;
    private static final int ON_DOWNLOADLISTENER = 2;
    /**
     * URL received from the WebView download callback. It is kept so the async lpg result can
     * still call onDownloadStartClick, and the result may replace it with a destination link.
     */
    private String onDownloadStart_url;

    private TextView showWebViewButton;
    private ImageView showWebViewIcon;
    /**
     * Set only in initFullSView, before initDefModel reads it to choose between the two layouts.
     */
    private boolean isFullVideo = false;
    /**
     * Throttle timestamps in milliseconds. A call within 1000 ms of the last accepted one gets a
     * toast instead. Example: accepted at 10000, next at 10800 gives 800, which is at most 1000,
     * so it is rejected.
     */
    private long mLastClickTime = 0;
    private long mLastClickRangeTime = 0;
    /**
     * Download record row id returned by Utils.insertDownloadRecord in onCreate. It is used to
     * update that row's URL and click-id macros, and is passed to the download services and
     * AdActivity.
     */
    private long SQId = -1;

    private RelativeLayout controlBarRoom;
    private RelativeLayout reContainer;
    private CornerImageView ivLogo;
    private CustomRoundButton roundButton;
    private TextView tvTitle;
    private RatingStarView ratingStarView;
    private TextView ratingTextDes;
    private View controlView;
    /**
     * Stays 0 until initFullSView sets one of the two VIDEO_TYPE values.
     */
    private int type = 0;
    /**
     * isJumpLpg is set by downloadlpg and LPGClient so a click runs only once until a UI listener
     * clears it. It also changes what the close button does. isTimerShow becomes true after
     * onTimerEnd has run once. isAutoShow marks that the timer revealed the page.
     */
    private AtomicBoolean isAutoShow = new AtomicBoolean(false);
    private AtomicBoolean isJumpLpg = new AtomicBoolean(false);
    private AtomicBoolean isTimerShow = new AtomicBoolean(false);

    @SuppressLint({"JavascriptInterface", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and any content is added. Any
        // failure here is only logged, and the activity still starts.
        try {
            //横屏
            this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } catch (Throwable t) {
            LogUtil.e(t.toString());
        }

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The player is not created here. It is the instance JmvdMgr currently holds, so the
        // activity closes at once if none was registered.
        mVideoView = JmvdMgr.getCurrentjmvd();
        if (mVideoView == null) {
            LogUtil.e("videoView null");
            finish();
            return;
        }
        // Registers this activity for the player's playback callbacks, such as onTimerEnd below.
        mVideoView.setOnVideoPlayCompleted(this);

        try {
            // Any throwable in this block, for example a missing ad entity, is logged and finishes
            // the activity.
            dtimes = mVideoView.mAdEntity.dtimes;
            noxy = mVideoView.mAdEntity.noxy;
            if (intent != null) {
                // The layout is built only when the fsv extra equals ParserTags.fsv. Without it,
                // this class never calls setContentView.
                if (intent.hasExtra(ParserTags.fsv)
                        && intent.getStringExtra(ParserTags.fsv).equals(ParserTags.fsv)) {
                    initFullSView(mVideoView.mAdEntity.adw, mVideoView.mAdEntity.adh);
                }
            }
            // The record is inserted up front so SQId is valid before any click or download path
            // needs it.
            SQId = Utils.insertDownloadRecord(AdLandScapeVideoActivity.this, mVideoView.mAdEntity);
        } catch (Throwable t) {
            LogUtil.e(t.toString());
            finish();
        }
    }

    /**
     * 视频全屏，视频width>height对应横屏，否则竖屏
     */
    private void initFullSView(int adw, int adh) {
        //视频类型判断
        if (adw > adh) {
            // Example: adw 1280 and adh 720 give a landscape video. 720 by 1280, or a square,
            // stays portrait.
            isFullVideo = true;
        }
        if (mVideoView != null) {
            mVideoView.showVFullScreenVideo();

            int width = 0;
            int height = 0;
            int controllViewWidth = 0;
            int controllViewHeight = 0;
            if (isFullVideo) {
                //横屏视频
                type = VIDEO_TYPE_LANDSCAPE;
                // Landscape: the height is the full screen height, and ScreenUtil derives the
                // width from it with its 9:16 ratio type. Portrait: the height is the full screen
                // height and the width is half the screen, e.g. 2340 px wide gives 1170.
                height = ScreenUtil.getScreenHeight(this);
                width = ScreenUtil.getWidthFromHeight(height, ScreenUtil.RATIO_TYPE_9_16);
            } else {
                //竖屏视频
                type = VIDEO_TYPE_PORTRAIT;
                height = ScreenUtil.getScreenHeight(this);
                width = ScreenUtil.getScreenWidth(this) / 2;
            }

            LogUtil.d("width:" + width + "--height:" + height);
            // In landscape these params are kept when the player is added to mVideoRoom without
            // params. In portrait, layoutParamsVideoView below replaces them.
            mVideoView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            View closeButton = mVideoView.getCloseButton();
            if (null != closeButton) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After a landing-page jump, the close button always reports a close.
                        // Before a jump, for act 1 the first tap calls onTimerEnd, which can
                        // reveal the page, and only a tap after the timer has fired reports the
                        // close. All other act values close at once.
                        if (isJumpLpg.get()) {
                            if (mVideoView.getFullScreenVideoAdListener() != null) {
                                mVideoView.getFullScreenVideoAdListener().onFullScreenVideoAdClose(AdLandScapeVideoActivity.this);
                            }
                        } else {
                            if (mVideoView.mAdEntity.act == 1) {
                                if (isTimerShow.get()) {
                                    if (mVideoView.getFullScreenVideoAdListener() != null) {
                                        mVideoView.getFullScreenVideoAdListener().onFullScreenVideoAdClose(AdLandScapeVideoActivity.this);
                                    }
                                } else {
                                    onTimerEnd();
                                }
                            } else {
                                if (mVideoView.getFullScreenVideoAdListener() != null) {
                                    mVideoView.getFullScreenVideoAdListener().onFullScreenVideoAdClose(AdLandScapeVideoActivity.this);
                                }
                            }
                        }
                        // The clear listener is notified on every close tap, whichever branch ran
                        // above.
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

            // initDefModel creates mVideoRoom and sets the content view, so it must run before the
            // player is added. isFullVideo must already be decided, because initDefModel reads it.
            initDefModel();
            // A View can have only one parent, and the player may still belong to the screen that
            // launched this activity. Without detaching it first, addView would throw.
            checkParent(mVideoView);
            RelativeLayout.LayoutParams layoutParamsVideoView = new RelativeLayout.LayoutParams
                    (ScreenUtil.getWidthFromHeight(ScreenUtil.getScreenHeight(this),
                            ScreenUtil.RATIO_TYPE_9_16), ScreenUtil.getScreenHeight(this));
            layoutParamsVideoView.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (isFullVideo) {
                mVideoRoom.addView(mVideoView);
            } else {
                // Portrait videos are centred in their half-width room at a 9:16 width derived
                // from the screen height.
                mVideoRoom.addView(mVideoView, layoutParamsVideoView);
            }

            //开始播放视频
            mVideoView.startVideo();
            //添加控制区View
            addControlView();
        }
    }


    /**
     * 初始化基本模块
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initDefModel() {
        // Builds a fresh view tree and makes it the content. The shared player is re-parented into
        // it below.
        mMainRoom = new RelativeLayout(this);
        mVideoRoom = new RelativeLayout(this);
        mVideoRoom.setId(JMUtils.generateViewId());
        setContentView(mMainRoom);

        //返回按钮
        try {
            // Detaches the player's fullscreen button so it is not shown while the player is
            // hosted here.
            checkParent(mVideoView.fullscreenButton);
            ImageView backView = mVideoView.getBackView();
            if (null != backView) {
                backView.setVisibility(View.VISIBLE);
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In landscape orientation the back view returns to portrait at normal
                        // size instead of closing. In portrait it closes through finishActivity.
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

        checkParent(mVideoRoom);
        // The video room is sized like the player: 9:16 width by full height and centred for
        // landscape videos, or half the screen width on the left for portrait ones.
        if (isFullVideo) {
            RelativeLayout.LayoutParams layoutParamsVideoRoom = new RelativeLayout.LayoutParams
                    (ScreenUtil.getWidthFromHeight(ScreenUtil.getScreenHeight(this),
                            ScreenUtil.RATIO_TYPE_9_16), ScreenUtil.getScreenHeight(this));

            layoutParamsVideoRoom.addRule(RelativeLayout.CENTER_IN_PARENT);
            mMainRoom.addView(mVideoRoom, layoutParamsVideoRoom);
        } else {
            RelativeLayout.LayoutParams layoutParamsVideoRoom = new RelativeLayout.LayoutParams
                    (ScreenUtil.getScreenWidth(this) / 2, ScreenUtil.getScreenHeight(this));
            layoutParamsVideoRoom.addRule(RelativeLayout.CENTER_VERTICAL);
            mMainRoom.addView(mVideoRoom, layoutParamsVideoRoom);
        }

        // The page room is half the screen wide and full height. In landscape it is pinned right
        // and hidden over the video. In portrait it sits right of the video room and is visible
        // from the start.
        RelativeLayout.LayoutParams layoutParamsWebViewRoom = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(this) / 2, ViewGroup.LayoutParams.MATCH_PARENT);
        if (isFullVideo) {
            // getWebView also starts loading the page, so the page is loading while the video
            // plays.
            mWebView = getWebView();
            mWebViewRoom = new RelativeLayout(this);
            layoutParamsWebViewRoom.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            showWebViewButton = new TextView(this);
            showWebViewButton.setId(JMUtils.generateViewId());
            GradientDrawable gradientDrawable = new GradientDrawable();
            // Translucent white oval behind the reveal icon.
            gradientDrawable.setColor(0xd9FFFFFF);
            gradientDrawable.setShape(GradientDrawable.OVAL);
            showWebViewButton.setBackground(gradientDrawable);
            showWebViewButton.startAnimation(shakeAnimation(6));
            // Sizes here are raw pixels, not dp: a 144 px square with a 72 px right margin, shared
            // by the button and the icon.
            RelativeLayout.LayoutParams layoutParamsRight = new RelativeLayout.LayoutParams(144, 144);
            layoutParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParamsRight.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParamsRight.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParamsRight.rightMargin = 72;

            showWebViewIcon = new ImageView(this);
            showWebViewIcon.startAnimation(shakeAnimation(6));
            //图片
            showWebViewIcon.setImageBitmap(PicUtils.getBytes2Bitmap(JMobConfig.icon_up));
            showWebViewIcon.setRotation(-90f);


            checkParent(showWebViewButton);
            mMainRoom.addView(showWebViewButton, layoutParamsRight);

            // Bottom info box, 120 dp tall, with a translucent white background. It is added only
            // when isbox is non-zero.
            reContainer = new RelativeLayout(this);
            reContainer.setBackgroundColor(Color.parseColor("#CCffffff"));
            RelativeLayout.LayoutParams layoutParamsRe = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 120));
            layoutParamsRe.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


            ivLogo = new CornerImageView(this);
            // IDs taken from hashCode let the RIGHT_OF and ALIGN rules below refer to sibling
            // views inside reContainer.
            ivLogo.setId(ivLogo.hashCode());
            ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams layoutParamsLogo = new RelativeLayout.LayoutParams
                    (ScreenUtil.dip2px(this, 66), ScreenUtil.dip2px(this, 66));
            layoutParamsLogo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParamsLogo.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParamsLogo.setMargins(ScreenUtil.dip2px(this, 20), 0, 0, 0);
            reContainer.addView(ivLogo, layoutParamsLogo);
            // Only the in-memory image cache is read. No image load is started here if the icon is
            // not cached.
            ivLogo.setImage(AsyncImageLoader.getInstance().getBitmapFromMemory(mVideoView.mAdEntity.icon));

            tvTitle = new TextView(this);
            // Falls back to the ad's txt when the title is empty.
            tvTitle.setText(TextUtils.isEmpty(mVideoView.mAdEntity.title) ? mVideoView.mAdEntity.txt : mVideoView.mAdEntity.title);
            tvTitle.setId(tvTitle.hashCode());
            tvTitle.setTextSize(16);//sp
            tvTitle.setSingleLine();
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            tvTitle.setEllipsize(TextUtils.TruncateAt.END);
            RelativeLayout.LayoutParams layoutParamsTitle = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsTitle.addRule(RelativeLayout.RIGHT_OF, ivLogo.getId());
            layoutParamsTitle.addRule(RelativeLayout.ALIGN_TOP, ivLogo.getId());
            layoutParamsTitle.setMargins(ScreenUtil.dip2px(this, 10), ScreenUtil.dip2px(this, 5), ScreenUtil.dip2px(this, 20), 0);
            reContainer.addView(tvTitle, layoutParamsTitle);

            ratingStarView = new RatingStarView(this);
            ratingStarView.setStarNum(mVideoView.mAdEntity.starnum);
            // The filled rating is fixed at 5. Only the star count comes from the ad.
            ratingStarView.setRating(5);
            ratingStarView.setId(ratingStarView.hashCode());
            RelativeLayout.LayoutParams layoutParamsStarnum = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsStarnum.addRule(RelativeLayout.RIGHT_OF, ivLogo.getId());
            layoutParamsStarnum.addRule(RelativeLayout.ALIGN_BOTTOM, ivLogo.getId());
            layoutParamsStarnum.setMargins(ScreenUtil.dip2px(this, 10), 0, 0, ScreenUtil.dip2px(this, 5));
            reContainer.addView(ratingStarView, layoutParamsStarnum);


            ratingTextDes = new TextView(this);
            ratingTextDes.setText(mVideoView.mAdEntity.stardes);
            ratingTextDes.setId(ratingTextDes.hashCode());
            ratingTextDes.setTextSize(10);
            ratingTextDes.setEllipsize(TextUtils.TruncateAt.END);
            RelativeLayout.LayoutParams layoutParamsStarDes = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsStarDes.addRule(RelativeLayout.RIGHT_OF, ratingStarView.getId());
            layoutParamsStarDes.addRule(RelativeLayout.ALIGN_BOTTOM, ratingStarView.getId());
            layoutParamsStarDes.setMargins(ScreenUtil.dip2px(this, 10), 0, 0, 0);
            reContainer.addView(ratingTextDes, layoutParamsStarDes);


            roundButton = new CustomRoundButton(this);
            roundButton.setId(roundButton.hashCode());
            // act 2 labels the button "立即下载" (download now). Every other value gives "立即查看" (view
            // now).
            if (mVideoView.mAdEntity.act == 2) {
                roundButton.setText("立即下载");
            } else {
                roundButton.setText("立即查看");
            }
            roundButton.setTextColor(Color.WHITE);
            roundButton.setTextSize(14);
            roundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing isJumpLpg lets every button press run downloadlpg again, even after
                    // an earlier jump.
                    isJumpLpg.set(false);
                    if (mVideoView.mAdEntity.clktype == 1) {
                        // ON_TOUCH makes the later lpg result continue in onTouchClick.
                        // downloadlpg sets the same value again.
                        clickType = ON_TOUCH;
                    }
                    downloadlpg();
                }
            });
            RelativeLayout.LayoutParams layoutParamsRoundButton = new RelativeLayout.LayoutParams
                    (ScreenUtil.dip2px(this, 86), ScreenUtil.dip2px(this, 36));
            layoutParamsRoundButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParamsRoundButton.addRule(RelativeLayout.ALIGN_BOTTOM, ivLogo.getId());
            layoutParamsRoundButton.setMargins(0, 0, ScreenUtil.dip2px(this, 20), 0);
            reContainer.addView(roundButton, layoutParamsRoundButton);


            // Touches anywhere on the box record down and up points for the click reports. On
            // ACTION_UP, travel under 5 px and longer travel both take the same action: a
            // landscape video reveals the page, and a portrait one goes straight to downloadlpg.
            reContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            dx = event.getX();
                            dy = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            ux = event.getX();
                            uy = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            ux = event.getX();
                            uy = event.getY();
                            // Example: dy 40 and uy 42 give moveY 2, which is below 5. dy 40 and
                            // uy 90 give 50.
                            int moveY = Math.abs((int) uy) - Math.abs((int) dy);
                            if (Math.abs(moveY) >= 0 && Math.abs(moveY) < 5) {
                                if (type == VIDEO_TYPE_LANDSCAPE) {
                                    mWebViewRoom.setVisibility(View.VISIBLE);
                                    mWebViewRoom.startAnimation(getEnterAnimation());
                                } else {
                                    downloadlpg();
                                }
                            } else {
                                if (type == VIDEO_TYPE_LANDSCAPE) {
                                    mWebViewRoom.setVisibility(View.VISIBLE);
                                    mWebViewRoom.startAnimation(getEnterAnimation());
                                } else {
                                    downloadlpg();
                                }
                            }
                            break;
                    }
                    // Returning true claims the whole gesture, so the box keeps receiving the MOVE
                    // and UP events after DOWN.
                    return true;
                }
            });

            // With isbox 0 the box is built but never attached, so its listeners never fire.
            if (0 != mVideoView.mAdEntity.isbox) {
                mMainRoom.addView(reContainer, layoutParamsRe);
            }


            // The icon uses the same params as the oval button and is added after it, so it is
            // drawn on top. It has no click listener, so taps on it reach the button below.
            showWebViewIcon.setPadding(30, 30, 30, 30);
            checkParent(showWebViewIcon);
            mMainRoom.addView(showWebViewIcon, layoutParamsRight);
            showWebViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mWebViewRoom.setVisibility(View.VISIBLE);
                        mWebViewRoom.startAnimation(getEnterAnimation());
                    } catch (Throwable e) {
                    }
                }
            });

            // INVISIBLE keeps the page laid out, so it can finish loading and be snapshotted for
            // the blur background while hidden.
            mWebViewRoom.setVisibility(View.INVISIBLE);
        } else {
            mWebView = getWebView();
            mWebViewRoom = new RelativeLayout(this);
            // In portrait the page is placed to the right of the video room, which is why
            // mVideoRoom got a generated id.
            layoutParamsWebViewRoom.addRule(RelativeLayout.RIGHT_OF, mVideoRoom.getId());
        }

        RelativeLayout.LayoutParams layoutParamsWebView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        checkParent(mWebView);
        mWebViewRoom.addView(mWebView, layoutParamsWebView);

        // Only landscape videos get the rotated down-arrow on the page, which hides the page
        // again.
        if (isFullVideo) {
            ImageView imageView = new ImageView(this);
            imageView.setId(JMUtils.generateViewId());
            imageView.setRotation(-90f);
            imageView.setPadding(50, 50, 50, 50);
            imageView.setImageBitmap(PicUtils.getBytes2Bitmap(JMobConfig.icon_down));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // GONE removes the page from layout. The exit slide still plays because it
                        // starts right after.
                        mWebViewRoom.setVisibility(View.GONE);
                        mWebViewRoom.startAnimation(getExitAnimation());
                    } catch (Throwable e) {
                    }
                }
            });
            RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            barParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            checkParent(imageView);
            mWebViewRoom.addView(imageView, barParams);
        }

        checkParent(mWebViewRoom);
        // The page room is added last, so in landscape it sits above the video, the reveal button
        // and the info box.
        mMainRoom.addView(mWebViewRoom, layoutParamsWebViewRoom);
    }

    /**
     * Removes the view from its current parent so it can be added elsewhere. It does nothing for a
     * view that has no parent.
     */
    private void checkParent(View view) {
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
    }

    /**
     * 视频上添加点击区域View
     */
    private void addControlView() {
        // Puts an invisible, clickable View over part of the screen that starts the click path.
        // vcclick 1 covers the left half less 30 dp, 3 covers the full width, and any other
        // unlisted value adds nothing.
        try {
            controlView = new View(this);
            controlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each overlay tap clears the one-shot guard, so it always reaches
                    // downloadlpg's full path.
                    isJumpLpg.set(false);
                    downloadlpg();
                }
            });
            RelativeLayout.LayoutParams layoutParams_controlView;
            // The overlay starts 40 dp below the top and is the screen height minus 170 dp tall.
            // Example: 1080 px tall at density 3 gives 1080 − 510 = 570 px.
            int controlViewHeight = ScreenUtil.getScreenHeight(this) - ScreenUtil.dip2px(this, 170);
            switch (mVideoView.mAdEntity.vcclick) {
                case 1:
                    int controlViewFullWidth1 = ScreenUtil.getScreenWidth(this) / 2 - ScreenUtil.dip2px(this, 30);
                    layoutParams_controlView = new RelativeLayout.LayoutParams(controlViewFullWidth1, controlViewHeight);
                    layoutParams_controlView.setMargins(0, ScreenUtil.dip2px(this, 40), 0, 0);
                    layoutParams_controlView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams_controlView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    mMainRoom.addView(controlView, layoutParams_controlView);
                    return;
                case 2:
                    int controlViewFullWidth2 = ScreenUtil.getScreenWidth(this) / 2 - ScreenUtil.dip2px(this, 30);
                    layoutParams_controlView = new RelativeLayout.LayoutParams(controlViewFullWidth2, controlViewHeight);
                    layoutParams_controlView.setMargins(0, ScreenUtil.dip2px(this, 40), 0, 0);
                    layoutParams_controlView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams_controlView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    mMainRoom.addView(controlView, layoutParams_controlView);
                    break;
                case 3:
                    break;
                default:
                    LogUtil.d("don't add View to video top view");
                    return;
            }

            // Full-width variant, reached from case 3 after the switch.
            int controlViewFullWidth3 = ScreenUtil.getScreenWidth(this);
            layoutParams_controlView = new RelativeLayout.LayoutParams(controlViewFullWidth3, controlViewHeight);
            layoutParams_controlView.setMargins(0, ScreenUtil.dip2px(this, 40), 0, 0);
            layoutParams_controlView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams_controlView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mMainRoom.addView(controlView, layoutParams_controlView);

        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    /**
     * Slides the page in from one width to the right of its own position to its place, over 400
     * ms. The ABSOLUTE 0 end equals a relative 0, and the listener callbacks are empty.
     */
    private TranslateAnimation getEnterAnimation() {
        TranslateAnimation enterAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        enterAnimation.setDuration(400);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return enterAnimation;
    }

    /**
     * Mirror of the enter slide: from its own position to one width to the right, over 400 ms.
     */
    private TranslateAnimation getExitAnimation() {
        TranslateAnimation exitAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        exitAnimation.setDuration(400);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return exitAnimation;
    }

    /**
     * Moves the player's bottom controls between two hosts. While the page is visible they go to
     * the top of controlBarRoom, half of 55 dp tall. Otherwise they go back into the player's
     * cover container with the player's own params. It returns early when the controls are missing
     * or detached.
     */
    private void changeBottomView() {
        try {
            if (mVideoView.bottomContainer == null || mVideoView.bottomContainer.getParent() == null)
                return;
            if (mWebViewRoom != null && mWebViewRoom.getVisibility() == View.VISIBLE) {
                try {
                    // Example: 55 dp at density 3 is 165 px, and integer halving gives 82 px.
                    int height = JMUtils.dip2px(this, 55);
                    RelativeLayout.LayoutParams layoutParams_bottomContainer = new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.MATCH_PARENT, (height / 2));
                    layoutParams_bottomContainer.setMargins(10, 10, 10, 10);
                    layoutParams_bottomContainer.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    if (mVideoView.bottomContainer != null && mVideoView.bottomContainer.getParent() != null) {
                        checkParent(mVideoView.bottomContainer);
                        controlBarRoom.addView(mVideoView.bottomContainer, layoutParams_bottomContainer);
                    }
                } catch (Throwable e) {
                }
            } else {
                try {
                    checkParent(mVideoView.bottomContainer);
                    mVideoView.mCoverContainer.addView
                            (mVideoView.bottomContainer, mVideoView.mControlBottonView.getVP());
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Builds a horizontal jiggle of up to 20 px. CycleInterpolator repeats it counts times within
     * each 9000 ms run, and the run repeats 100000 times. Example: counts 6 gives one swing every
     * 1.5 s.
     */
    public static Animation shakeAnimation(int counts) {
        Animation shakeAnimation = new TranslateAnimation(0, 20, 0, 0);
        shakeAnimation.setInterpolator(new CycleInterpolator(counts));
        shakeAnimation.setRepeatCount(100000);
        shakeAnimation.setDuration(9000);
        return shakeAnimation;
    }

    /**
     * Creates the landing-page WebView tied to the ad entity, with this activity as its click
     * callback, download listener and JavaScript bridge.
     */
    @SuppressLint("ClickableViewAccessibility")
    private WZAdWebView getWebView() {
        WZAdWebView webView = new WZAdWebView(this);
        webView.setId(JMUtils.generateViewId());
        webView.setAd(mVideoView.mAdEntity);
        webView.setWebClick(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new LPGClient());
        webView.setWebChromeClient(new LPGWebChromeClient());
        // Records touch points for click macros and returns false, so the WebView still handles
        // the touch normally.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dx = event.getX();
                        dy = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        ux = event.getX();
                        uy = event.getY();
                        break;
                }
                return false;
            }
        });
        webView.setDownloadListener(this);
        // Exposes this activity to page JavaScript as wzad. Only the @JavascriptInterface methods
        // getFVideoHeight, downloadlpg and clickRange can be called. WebView runs those calls on
        // its own bridge thread, not the UI thread.
        webView.addJavascriptInterface(this, "wzad");
        // With inline HTML, vhtml is rewritten by HtmlUtil.changeBtn using isbtn, stored back on
        // the entity, and loaded with an empty base URL.
        if (!Utils.stringIsEmpty(mVideoView.mAdEntity.vhtml)) {
            mVideoView.mAdEntity.vhtml = HtmlUtil.changeBtn(mVideoView.mAdEntity.vhtml, mVideoView.mAdEntity.isbtn);
            webView.loadDataWithBaseURL("", mVideoView.mAdEntity.vhtml, "text/html", "UTF-8", "");
        } else {
            try {
                // Without inline HTML, the player's last touch points are taken, so reports for a
                // page-driven click still carry the video tap position.
                dx = mVideoView.mDownX;
                dy = mVideoView.mDownY;
                ux = mVideoView.mUpX;
                uy = mVideoView.mUpY;
            } catch (Throwable e) {
            }
            webView.loadUrl(mVideoView.mAdEntity.lpg);
        }
        return webView;
    }

    /**
     * 设置全屏
     */
    public void setFullScreen(boolean fullScreen) {
        // true requests landscape, sets the fullscreen flag and lets the window extend past screen
        // decorations. false requests portrait and clears both flags.
        if (fullScreen) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(attrs);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setAttributes(attrs);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Only portrait-shaped videos follow orientation changes: landscape fills the screen and
     * portrait restores the normal size. Landscape-shaped videos keep their layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isFullVideo) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setVideoScreen(true);
            } else {
                setVideoScreen(false);
            }
        }
    }

    /**
     * 设置视频播发的大小
     */
    public void setVideoScreen(boolean fullScreen) {
        // Before enlarging, the current size is recorded once, while the nFull fields are still 0,
        // so the portrait branch can restore it later.
        if (fullScreen) {
            mVideoView.currentScreen = Jmvd.SCREEN_WINDOW_FULLSCREEN;
            if (nFullH == 0 || nFullW == 0) {
                // getHeight and getWidth return 0 before layout. In that case the fields stay 0
                // and the restore branch computes a size instead.
                nFullH = mVideoView.getHeight();
                nFullW = mVideoView.getWidth();
            }
            Jmvd.hideSupportActionBar(this);
            RelativeLayout.LayoutParams layoutParamsFull = new RelativeLayout.LayoutParams
                    (ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
            mVideoView.setLayoutParams(layoutParamsFull);
            mVideoRoom.setLayoutParams(layoutParamsFull);
        } else {
            mVideoView.currentScreen = Jmvd.SCREEN_WINDOW_NORMAL;
            if (nFullW == 0 || nFullH == 0) {
                // Fallback normal size when none was recorded: the width is the shorter screen
                // side, e.g. 1080 on a 1080 by 2340 screen, and the height is ScreenUtil's 16:9
                // height for that width.
                nFullW = ScreenUtil.getScreenHeight(this) > ScreenUtil.getScreenWidth(this)
                        ? ScreenUtil.getScreenWidth(this) : ScreenUtil.getScreenHeight(this);
                nFullH = ScreenUtil.getHeightForWidth((int) nFullW, ScreenUtil.RATIO_TYPE_16_9);
            }
            RelativeLayout.LayoutParams layoutParamsNormal = new RelativeLayout.LayoutParams
                    ((int) nFullW, (int) nFullH);
            mVideoView.setLayoutParams(layoutParamsNormal);
            mVideoRoom.setLayoutParams(layoutParamsNormal);
        }
        // Lets the player refresh its fullscreen button for the currentScreen value set above.
        mVideoView.changeFullScreenButtonState();
    }

    /**
     * Bridge call returning the player's height in pixels. It is 0 when there is no player or it
     * is not laid out yet.
     */
    @JavascriptInterface
    public int getFVideoHeight() {
        int height = 0;
        if (mVideoView != null) {
            height = mVideoView.getHeight();
        }
        return height;
    }

    /**
     * Runs the click only once. The first call sets isJumpLpg, and later calls return until a UI
     * listener clears the flag. It is reachable both from page JavaScript and from click
     * listeners.
     */
    @JavascriptInterface
    public void downloadlpg() {
        if (isJumpLpg.get()) {
            return;
        }
        isJumpLpg.set(true);
        // For clktype 1, the lpg URL with coordinates filled in is put at the head of the request
        // queue. The activity's onResult or onError then continues in onTouchClick, because
        // clickType is ON_TOUCH. Other types report and jump at once with no click id.
        if (mVideoView.mAdEntity.clktype == 1) {
            clickType = ON_TOUCH;
            HttpUtil.AddTaskToQueueHead
                    (Utils.replaceXY(mVideoView.mAdEntity.lpg, dx, dy, ux, uy, getClass().getName()),
                            Constants.MSG_REQUES_LPG, new GdtParser(), this);
        } else {
            onTouchClick("");
        }
    }

    /**
     * Bridge call throttled to one accepted call per 1000 ms. It acts only when isBtn equals the
     * ad's isbtn, so a page can report clicks that do not count. Example: isBtn 1 with isbtn 0
     * does nothing, but the timestamp is still updated.
     */
    @JavascriptInterface
    public void clickRange(int isBtn) {
        long nowTime = System.currentTimeMillis();
        LogUtil.d("clickRange: isBtn:" + isBtn);
        if ((nowTime - mLastClickRangeTime) > 1000) {
            mLastClickRangeTime = nowTime;
            if (isBtn == mVideoView.mAdEntity.isbtn) {
                if (mVideoView.mAdEntity.clktype == 1) {
                    clickType = ON_TOUCH;
                    HttpUtil.AddTaskToQueueHead
                            (Utils.replaceXY(mVideoView.mAdEntity.lpg, dx, dy, ux, uy, getClass().getName()),
                                    Constants.MSG_REQUES_LPG, new GdtParser(), this);
                } else {
                    onTouchClick("");
                }
            }
        } else {
            Toast.makeText(AdLandScapeVideoActivity.this, "您点的太快了", Toast.LENGTH_SHORT).show();
        }
    }


    private void onTouchClick(String gdtClickId) {
        try {
            // scheme stays "" and uri stays null if parsing fails, which sends the flow to the
            // non-http branch further down.
            String scheme = "";
            Uri uri = null;
            try {
                // The coordinates are written back into the entity's lpg, so every later use of
                // lpg carries these values.
                mVideoView.mAdEntity.lpg = Utils.replaceXY(mVideoView.mAdEntity.lpg, dx, dy, ux, uy, getClass().getName());
                uri = Uri.parse(mVideoView.mAdEntity.lpg);
                scheme = uri.getScheme().toLowerCase();
            } catch (Throwable e) {
            }
            try {
                // Reports against the player's on-screen location when the page came from a URL,
                // and against the WebView's location when it came from inline HTML.
                String viewLocation = (mVideoView != null && mVideoView.mAdEntity != null &&
                        Utils.stringIsEmpty(mVideoView.mAdEntity.vhtml)) ?
                        Utils.getViewLocation(mVideoView) : Utils.getViewLocation(mWebView);
                // lpgclick is reported with type id 524, the play position in whole seconds (e.g.
                // 12345 ms gives 12) and the click id, which may be empty.
                new ReportRule.Builder().arrayList(mVideoView.mAdEntity.lpgclick)
                        .clickXY(dx, dy, ux, uy)
                        .currentPosition((int) JMMediaManager.getCurrentPosition() / 1000)
                        .sendTypeId(524)
                        .change_WH(Utils.getRigthWH(getBaseContext()), Utils.getErroWH(getBaseContext()),
                                viewLocation)
                        .setGdtClickId(gdtClickId)
                        .setRequestListener(new OnSendReportListener() {
                            @Override
                            public void onSuccess(String url) {
                                try {
                                    // Each URL reported successfully is removed, in plain and
                                    // "@@"-suffixed form, so later reports do not send it again.
                                    if (mVideoView != null && mVideoView.mAdEntity != null && mVideoView.mAdEntity.lpgclick != null) {
                                        mVideoView.mAdEntity.lpgclick.remove(url);
                                        mVideoView.mAdEntity.lpgclick.remove(url + "@@");
                                    }
                                } catch (Throwable t) {
                                }
                            }
                        }).build().sendReportTrack();
            } catch (Throwable e) {
            }
            try {
                // The feed listener is told true while lpgclick still has entries and false once
                // it is empty.
                if (mVideoView.mOnFeedVideoListener != null && mVideoView.getJMobFeedAd() != null) {
                    if (mVideoView.mAdEntity.lpgclick != null && !mVideoView.mAdEntity.lpgclick.isEmpty()) {
                        mVideoView.mOnFeedVideoListener.onFeedVideoClick(true, mVideoView.getJMobFeedAd());
                    } else {
                        mVideoView.mOnFeedVideoListener.onFeedVideoClick(false, mVideoView.getJMobFeedAd());
                    }
                }
            } catch (Throwable e) {
            }
            try {
                if (mVideoView.getFullScreenVideoAdListener() != null) {
                    // The full-screen listener gets isFirstClick, which is then cleared, so only
                    // the first click is flagged as first.
                    mVideoView.getFullScreenVideoAdListener().onFullScreenVideolAdClick(mVideoView.isFirstClick);
                    mVideoView.isFirstClick = false;
                }
            } catch (Throwable e) {
            }
            Intent deepLinkIntent = null;
            if (!TextUtils.isEmpty(mVideoView.mAdEntity.dplink)) {
                deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mVideoView.mAdEntity.dplink));
            }
            // A resolvable deep link is opened only when pkg is set and installed, and is then
            // reported from kt with type id 523. A resolvable link for a missing app does nothing
            // more; there is no fall back to lpg.
            if (deepLinkIntent != null && Utils.deviceCanHandleIntent(this, deepLinkIntent)) {
                deepLinkIntent.setAction(Intent.ACTION_VIEW);
                deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                if (!TextUtils.isEmpty(mVideoView.mAdEntity.pkg) && AppUtils.isPkgInstalled(this, mVideoView.mAdEntity.pkg)) {
                    startActivity(deepLinkIntent);
                    new ReportRule.Builder().clickXY(dx, dy, ux, uy)
                            .setIsfxy(mVideoView.mAdEntity.isfxy)
                            .arrayList(mVideoView.mAdEntity.kt)
                            .sendTypeId(523)
                            .build().sendReportTrack();
                } else {
                    LogUtil.d("--no app:" + mVideoView.mAdEntity.pkg + "  don't jump app and report");
                }
            } else {
                if (scheme.equals("http") || scheme.equals("https")) {
                    String path = uri.getPath().toLowerCase();
                    // An http(s) lpg is downloaded when its path ends in .apk, when Utils.isAPK
                    // accepts it, or when act is 2. The record row is pointed at that URL first.
                    // Any other web URL opens in AdActivity.
                    if (path.endsWith(".apk") || Utils.isAPK(mVideoView.mAdEntity.lpg)
                            || mVideoView.mAdEntity.act == 2) {
                        DatabaseUtils.updateRecordUrl(AdLandScapeVideoActivity.this, mVideoView.mAdEntity.lpg, SQId);
                        startDownLoad(SQId);
                        Utils.showToast(this, "继续下载中...请稍候!");
                    } else {
                        toAdActivity();
                    }
                } else {
                    //截取出包含跳转信息的URL
                    mVideoView.mAdEntity.lpg = Utils.getUrlFromDepLink(mVideoView.mAdEntity.lpg);
                    // Non-web schemes are opened only when some app on the device can handle them.
                    // Otherwise nothing happens.
                    Intent linkIntent = new Intent();
                    linkIntent.setAction(Intent.ACTION_VIEW);
                    linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    linkIntent.setData(Uri.parse(mVideoView.mAdEntity.lpg));
                    if (Utils.deviceCanHandleIntent(this, linkIntent)) {
                        startActivity(linkIntent);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("try catch -->onTouchClick err.", e);
        }
    }

    /**
     * Opens the ad in AdActivity with lpg, coordinates filled in, plus the optional deep link, app
     * name and package, and the button, retry and record fields it needs.
     */
    private void toAdActivity() {
        Intent intent = new Intent(this, AdActivity.class);
        intent.putExtra("url", Utils.replaceXY(mVideoView.mAdEntity.lpg, dx, dy, ux, uy, "toAdActivity"));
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


    @Override
    public void onResult(Object obj) {
        TaskEntity taskEntity = (TaskEntity) obj;
        // Only lpg request results are handled. Other task ids are ignored.
        if (Constants.MSG_REQUES_LPG == taskEntity.taskId) {
            GdtEntity gdtEntity = (GdtEntity) taskEntity.outObject;

            String gdtClickId = "";
            // The click id is used only when ret is "0" and a click id is present. It replaces
            // __CLICK_ID__ in lpgclick and in the three URLs of the stored record, and is passed
            // on to the report.
            if (!TextUtils.isEmpty(gdtEntity.getRet()) && gdtEntity.getRet().equals("0") && !TextUtils.isEmpty(gdtEntity.getClickid())) {
                mVideoView.mAdEntity.lpgclick = Utils.replaceClickId(mVideoView.mAdEntity.lpgclick, gdtEntity.getClickid());
                // The stored row for SQId is read back, changed and written again, so this needs
                // the record inserted in onCreate.
                Record record = DatabaseUtils.getRecordById(getBaseContext(), SQId);
                record.setInstallsucc(record.getInstallsucc().replaceAll("__CLICK_ID__", gdtEntity.getClickid()));
                record.setAppactive(record.getAppactive().replaceAll("__CLICK_ID__", gdtEntity.getClickid()));
                record.setDownsucc(record.getDownsucc().replaceAll("__CLICK_ID__", gdtEntity.getClickid()));
                DatabaseUtils.updateRecord(getBaseContext(), record, SQId);
                gdtClickId = gdtEntity.getClickid();
            }

            // For a touch, a non-empty destination link chosen by noxy replaces lpg, with its
            // click-id macro filled. An empty one leaves lpg as it was. onTouchClick runs in
            // either case.
            if (clickType == ON_TOUCH) {
                if (!TextUtils.isEmpty(gdtEntity.getDstlink(mVideoView.mAdEntity.noxy))) {
                    mVideoView.mAdEntity.lpg = gdtEntity.getDstlink(mVideoView.mAdEntity.noxy);
                    if (mVideoView.mAdEntity.lpg.contains("__CLICK_ID__")) {
                        mVideoView.mAdEntity.lpg = mVideoView.mAdEntity.lpg.replaceAll("__CLICK_ID__", gdtEntity.getClickid());
                    }
                }

                onTouchClick(gdtClickId);
            }

            // For a WebView download, the destination link replaces the saved download URL only
            // when present. The download path then runs with whichever URL remains.
            if (clickType == ON_DOWNLOADLISTENER) {
                if (!TextUtils.isEmpty(gdtEntity.getDstlink(mVideoView.mAdEntity.noxy))) {
                    onDownloadStart_url = gdtEntity.getDstlink(mVideoView.mAdEntity.noxy);
                    if (onDownloadStart_url.contains("__CLICK_ID__")) {
                        onDownloadStart_url = onDownloadStart_url.replaceAll("__CLICK_ID__", gdtEntity.getClickid());
                    }
                }

                onDownloadStartClick(onDownloadStart_url);
            }
        }
    }

    /**
     * On a failed lpg request the same continuation runs without a click id and with the URLs
     * unchanged.
     */
    @Override
    public void onError(Object obj) {
        TaskEntity taskEntity = (TaskEntity) obj;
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
     * Starts DownloadService for record id with action "b" plus the retry, tip and package extras.
     * If that service is not reported as running right after, gdService is started with the same
     * extras.
     */
    private void startDownLoad(long id) {
        try {
            Utils.showToast(this, "正在下载中...请稍候!");
            Intent intent = new Intent(this.getApplicationContext(), DownloadService.class);
            intent.putExtra("action", "b");
            intent.putExtra("id", id);
            intent.putExtra("isdown", true);
            intent.putExtra("dtimes", dtimes);
            intent.putExtra("hidedtip", mVideoView.mAdEntity.hidedtip);
            intent.putExtra("pkg", mVideoView.mAdEntity.pkg);
            this.getApplicationContext().startService(intent);

            LogUtil.d("FDownloadService: " + !Utils.isServiceExisted(AdLandScapeVideoActivity.this,
                    DownloadService.class.getName()));
            if (!Utils.isServiceExisted(AdLandScapeVideoActivity.this, DownloadService.class.getName())) {
                Intent intent2 = new Intent(this.getApplicationContext(), gdService.class);
                intent2.putExtra("action", "b");
                intent2.putExtra("id", id);
                intent2.putExtra("isdown", true);
                intent2.putExtra("dtimes", dtimes);
                intent2.putExtra("hidedtip", mVideoView.mAdEntity.hidedtip);
                intent2.putExtra("pkg", mVideoView.mAdEntity.pkg);
                this.getApplicationContext().startService(intent2);
            }
        } catch (Throwable e) {
            Log.d(getClass().getName(), "start download err.", e);
        }
    }

    /**
     * WebView download callback. It saves the URL and the path type, and either waits for the lpg
     * request when clktype is 1 or continues straight away.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        clickType = ON_DOWNLOADLISTENER;
        onDownloadStart_url = url;
        if (mVideoView.mAdEntity.clktype == 1) {
            HttpUtil.AddTaskToQueueHead
                    (Utils.replaceXY(mVideoView.mAdEntity.lpg, dx, dy, ux, uy, getClass().getName()),
                            Constants.MSG_REQUES_LPG, new GdtParser(), this);
        } else {
            onDownloadStartClick(url);
        }
    }


    /**
     * Only http(s) URLs whose path ends in .apk, or that Utils.isAPK accepts, are acted on:
     * lpgclick is reported with type id 524 and the record is downloaded. All other URLs are
     * ignored, and a missing scheme throws and is only printed.
     */
    private void onDownloadStartClick(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme().toLowerCase();
            if (scheme.equals("http") || scheme.equals("https")) {
                String path = uri.getPath().toLowerCase();
                if (path.endsWith(".apk") || Utils.isAPK(url)) {
                    new ReportRule.Builder().arrayList(mVideoView.mAdEntity.lpgclick)
                            .clickXY(dx, dy, ux, uy).currentPosition(
                            (int) JMMediaManager.getCurrentPosition() / 1000)
                            .sendTypeId(524)
                            .build()
                            .sendReportTrack();

                    DatabaseUtils.updateRecordUrl(getBaseContext(), url, SQId);
                    startDownLoad(SQId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWebViewLoadFinish(WebView view) {

    }

    /**
     * Reports a page click to the feed listener: true while lpgclick still has entries, false once
     * it is empty.
     */
    @Override
    public void onWebViewClick(WebView view, boolean clk) {
        try {
            if (mVideoView.mOnFeedVideoListener != null && mVideoView.getJMobFeedAd() != null) {
                if (mVideoView.mAdEntity.lpgclick != null && !mVideoView.mAdEntity.lpgclick.isEmpty()) {
                    mVideoView.mOnFeedVideoListener.onFeedVideoClick(true, mVideoView.getJMobFeedAd());
                } else {
                    mVideoView.mOnFeedVideoListener.onFeedVideoClick(false, mVideoView.getJMobFeedAd());
                }
            }
        } catch (Throwable e) {
            LogUtil.e(e.toString());
        }
    }

    @Override
    public void onPageStarted() {

    }

    /**
     * Intercepts landing-page navigation. It keeps the WebView and the URL of the latest accepted
     * navigation, which openMethod reads when the async lpg result arrives. It is its own result
     * listener, so its lpg requests bypass the activity's onResult.
     */
    private class LPGClient extends WebViewClient implements TaskEntity.OnResultListener {
        private WebView view;
        private String url;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            long nowTime = System.currentTimeMillis();
            // Navigations within 1000 ms of the last accepted one are cancelled (true is returned)
            // with a toast.
            if ((nowTime - mLastClickTime) > 1000) {
                mLastClickTime = nowTime;

                this.view = view;
                if (!Utils.stringIsEmpty(url)) {
                    this.url = url;
                    // A clicked URL becomes lpg only when lpg is empty.
                    if (Utils.stringIsEmpty(mVideoView.mAdEntity.lpg)) {
                        mVideoView.mAdEntity.lpg = url;
                    }
                }
                LogUtil.d("clickRange: shouldOverrideUrlLoading:" + url);
                // Only the first click with clktype 1 triggers the lpg request. Setting clktype to
                // 0 makes every later click, including those through downloadlpg and clickRange,
                // skip the request.
                if (mVideoView.mAdEntity.clktype == 1 && mVideoView.isFirstClick) {
                    try {
                        mVideoView.mAdEntity.clktype = 0;
                    } catch (Throwable e) {
                        LogUtil.e(e.toString());
                    }
                    HttpUtil.AddTaskToQueueHead
                            (Utils.replaceXY(mVideoView.mAdEntity.lpg, dx, dy, ux, uy, getClass().getName()),
                                    Constants.MSG_REQUES_LPG, new GdtParser(), this);
                    return true;
                }
                // From here the target is always lpg, not the clicked link, unless lpg was empty
                // and so was just set to that link.
                this.url = mVideoView.mAdEntity.lpg;
                isJumpLpg.set(true);
                return openMethod(mVideoView.mAdEntity.lpgclick, "");
            } else {
                Toast.makeText(AdLandScapeVideoActivity.this, "您点的太快了", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished page load refreshes the blurred background behind the video.
            setVideoBlurBackground();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onResult(Object obj) {
            TaskEntity taskEntity = (TaskEntity) obj;
            if (Constants.MSG_REQUES_LPG == taskEntity.taskId) {
                GdtEntity gdtEntity = (GdtEntity) taskEntity.outObject;
                String gdtClickId = "";

                ArrayList<String> nLpgClickArray = new ArrayList<>();
                // When ret is "0" and a click id is present, lpgclick is rebuilt with the click id
                // and coordinates filled in, and the id is also filled into the entity's download,
                // install and activation URLs.
                if (!TextUtils.isEmpty(gdtEntity.getRet()) && gdtEntity.getRet().equals("0") && !TextUtils.isEmpty(gdtEntity.getClickid())) {
                    for (String clickUrl : mVideoView.mAdEntity.lpgclick) {
                        nLpgClickArray.add(Utils.replaceXY(clickUrl.replaceAll("__CLICK_ID__", gdtEntity.getClickid()), dx, dy, ux, uy, "openMethod_1"));
                    }
                    mVideoView.mAdEntity.lpgclick = nLpgClickArray;

                    mVideoView.mAdEntity.downsucc = Utils.replaceClickId(mVideoView.mAdEntity.downsucc, gdtEntity.getClickid());
                    mVideoView.mAdEntity.installsucc = Utils.replaceClickId(mVideoView.mAdEntity.installsucc, gdtEntity.getClickid());
                    mVideoView.mAdEntity.appactive = Utils.replaceClickId(mVideoView.mAdEntity.appactive, gdtEntity.getClickid());
                    gdtClickId = gdtEntity.getClickid();
                    // A non-empty destination link for noxy becomes the URL opened and the new
                    // lpg. Without one, the url saved in shouldOverrideUrlLoading is used.
                    if (!Utils.stringIsEmpty(gdtEntity.getDstlink(noxy))) {
                        url = Utils.replaceXY(gdtEntity.getDstlink(noxy), dx, dy, ux, uy, "openMethod");
                        if (url.contains("__CLICK_ID__")) {
                            url = url.replaceAll("__CLICK_ID__", gdtEntity.getClickid());
                        }
                        mVideoView.mAdEntity.lpg = url;
                    }

                }
                // openMethod runs whether or not a click id was obtained.
                openMethod(mVideoView.mAdEntity.lpgclick, gdtClickId);
            }
        }

        @Override
        public void onError(Object obj) {
            TaskEntity taskEntity = (TaskEntity) obj;
            if (Constants.MSG_REQUES_LPG == taskEntity.taskId) {
                openMethod(mVideoView.mAdEntity.lpgclick, "");
            }
        }

        /**
         * Reports the click, notifies listeners and opens the target. A resolvable deep link wins,
         * with no package check. An http(s) url is downloaded when it looks like an APK or act is
         * 2, and otherwise opens AdActivity. tel and sms open a viewer, and other schemes open
         * directly or through Utils.getUrlFromDepLink. It returns true whenever it handled the
         * url.
         */
        private boolean openMethod(final ArrayList<String> lpgclick, String gdtClickId) {
            try {
                try {
                    String viewLocation = (mVideoView != null && mVideoView.mAdEntity != null &&
                            Utils.stringIsEmpty(mVideoView.mAdEntity.vhtml)) ?
                            Utils.getViewLocation(mVideoView) : Utils.getViewLocation(mWebView);

                    // Reports the given list with type id 524, the playback position in seconds,
                    // the view location and the click id.
                    new ReportRule.Builder().arrayList(lpgclick)
                            .clickXY(dx, dy, ux, uy)
                            .change_WH(Utils.getRigthWH(getBaseContext()),
                                    Utils.getErroWH(getBaseContext()),
                                    viewLocation)
                            .currentPosition((int) JMMediaManager.getCurrentPosition() / 1000)
                            .sendTypeId(524)
                            .setGdtClickId(gdtClickId)
                            .setRequestListener(new OnSendReportListener() {
                                @Override
                                public void onSuccess(String url) {
                                    try {
                                        // Sent URLs are removed from the passed list and from the
                                        // entity's list, which are often the same object.
                                        lpgclick.remove(url);
                                        if (mVideoView != null && mVideoView.mAdEntity != null &&
                                                mVideoView.mAdEntity.lpgclick != null) {
                                            mVideoView.mAdEntity.lpgclick.remove(url);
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
                    if (mVideoView.mOnFeedVideoListener != null && mVideoView.getJMobFeedAd() != null) {
                        // Unlike onTouchClick, the feed listener here gets isFirstClick rather
                        // than whether reports remain.
                        mVideoView.mOnFeedVideoListener.onFeedVideoClick(mVideoView.isFirstClick, mVideoView.getJMobFeedAd());
                        mVideoView.isFirstClick = false;
                    }
                } catch (Throwable e) {
                    LogUtil.e(e.toString());
                }
                try {
                    if (mVideoView.getFullScreenVideoAdListener() != null) {
                        mVideoView.getFullScreenVideoAdListener().onFullScreenVideolAdClick(mVideoView.isFirstClick);
                        mVideoView.isFirstClick = false;
                    }
                } catch (Throwable e) {
                    LogUtil.e(e.toString());
                }

                if (!Utils.stringIsEmpty(mVideoView.mAdEntity.dplink)) {
                    Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mVideoView.mAdEntity.dplink));
                    if (Utils.deviceCanHandleIntent(AdLandScapeVideoActivity.this, deepLinkIntent)) {
                        deepLinkIntent.setAction(Intent.ACTION_VIEW);
                        deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(deepLinkIntent);
                        // A deep link that opened is reported from kt with type id 523, and the
                        // url is then skipped.
                        new ReportRule.Builder()
                                .clickXY(dx, dy, ux, uy)
                                .setIsfxy(mVideoView.mAdEntity.isfxy)
                                .arrayList(mVideoView.mAdEntity.kt)
                                .sendTypeId(523)
                                .build()
                                .sendReportTrack();
                        return true;
                    }
                }

                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme().toLowerCase();
                if (scheme.equals("http") || scheme.equals("https")) {
                    // The record row points at the http(s) url before deciding between download
                    // and AdActivity, so a later download uses this URL.
                    DatabaseUtils.updateRecordUrl(AdLandScapeVideoActivity.this, url, SQId);
                    String path = uri.getPath().toLowerCase();
                    // Beyond the suffix check, any .apk anywhere in the path, Utils.isAPK or act 2
                    // also start a download.
                    if (path.endsWith(".apk") || path.contains(".apk") || Utils.isAPK(url)
                            || mVideoView.mAdEntity.act == 2) {
                        startDownLoad(SQId);
                    } else {
                        if (isSendClick) {
                            isSendClick = false;
                        }
                        toAdActivity();
                    }
                    return true;
                } else if (scheme.equals("tel")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (scheme.equals("sms")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (Utils.deviceCanHandleIntent(AdLandScapeVideoActivity.this, urlIntent)) {
                        startActivity(urlIntent);
                    } else {
                        //截取出包含跳转信息的URL
                        url = Utils.getUrlFromDepLink(url);
                        Intent linkIntent = new Intent();
                        linkIntent.setAction(Intent.ACTION_VIEW);
                        linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        linkIntent.setData(Uri.parse(url));
                        if (Utils.deviceCanHandleIntent(AdLandScapeVideoActivity.this, linkIntent)) {
                            startActivity(linkIntent);
                        }
                    }
                    return true;
                }
            } catch (Exception e) {
                LogUtil.e(e.toString());
            }
            // Reached only when an exception was caught above; the default WebViewClient decision
            // is returned.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Handles page JavaScript dialogs and location requests. An alert is shown as a native dialog,
     * confirm and prompt are accepted without asking, and location access is granted only if the
     * user taps 允许 (allow).
     */
    private class LPGWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // No dialog is shown once the activity is finishing or destroyed. true is still
                // returned, so the alert counts as handled.
                if (isDestroyed() || isFinishing()) {
                    return true;
                }
            }
            new AlertDialog.Builder(AdLandScapeVideoActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
            // The result is confirmed immediately, so page script continues without waiting for
            // the dialog's button.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            // confirm() is called before delegating, so the page's confirm() is treated as
            // accepted.
            result.confirm();
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            // The prompt is confirmed without a user-entered value.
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

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // A location request while the activity is going away is denied without a dialog. The
            // final false in every invoke means no choice is remembered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed() || isFinishing()) {
                    callback.invoke(origin, false, false);
                    return;
                }
            }
            new AlertDialog.Builder(AdLandScapeVideoActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog counts as a refusal, so the page always gets
                            // an answer.
                            callback.invoke(origin, false, false);
                        }
                    }).create().show();
        }
    }

    /**
     * Draws a blurred snapshot of the WebView as the video room background, visible around the
     * video. It does nothing until both views exist, and failures only log.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setVideoBlurBackground() {
        try {
            if (mVideoRoom == null || mWebView == null)
                return;

            mVideoRoom.setBackground(null);
            mVideoRoom.setBackground(new BitmapDrawable(Utils.blur(this, Utils.view2Bitmap(mWebView))));
        } catch (Throwable e) {
            LogUtil.e(e.toString());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onPause() {
        // Pauses and resumes the player's shared playback together with the activity.
        Jmvd.onPlayOnPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Jmvd.onPlayOnResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoView != null) {
            // Tells the player it cannot be replaced while this activity is stopped.
            // finishActivity sets it back to true when returning the player.
            mVideoView.setCanReplace(false);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // For an fsv launch, back is ignored, so the close button is the way out.
        if (intent != null && intent.hasExtra(ParserTags.fsv)
                && intent.getStringExtra(ParserTags.fsv).equals(ParserTags.fsv)) {
            return;
        }
        // Landscape first drops to portrait at normal size. A second back in portrait closes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(false);
            setVideoScreen(false);
        } else {
            finishActivity();
            super.onBackPressed();
        }
    }

    /**
     * The WebView is removed and destroyed first. The player is then released for an fsv launch,
     * or handed back in list state for other launches. The lpgclose URLs are reported with type id
     * 528, and each one sent is removed from the list. Any failure releases the player and still
     * finishes.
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
                        clearVideo();
                    } else {
                        // When the player goes back to its list, it is made replaceable again,
                        // restored to list mode with its current state, auto-play is restarted if
                        // enabled, and its back view is hidden.
                        mVideoView.setCanReplace(true);
                        mVideoView.currentScreen = Jmvd.SCREEN_WINDOW_LIST;
                        mVideoView.setmSwitchParentState(mVideoView.currentState);
                        if (mVideoView.isAutoPlay()) {
                            AutoPlayManager.getInstance().start();
                        }
                        if (mVideoView.getBackView() != null) {
                            mVideoView.getBackView().setVisibility(View.GONE);
                        }
                    }
                } catch (Throwable e) {
                }
            }
            new ReportRule.Builder().arrayList(entity.lpgclose).sendTypeId(528)
                    .setRequestListener(
                            new OnSendReportListener() {
                                @Override
                                public void onSuccess(String url) {
                                    try {
                                        entity.lpgclose.remove(url);
                                        entity.lpgclose.remove(url + "@@");
                                    } catch (Throwable e) {
                                    }
                                }
                            }).build().sendReportTrack();
            finish();
        } catch (Throwable e) {
            // Fallback after any failure: release the player and finish unless already finishing.
            clearVideo();
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Detaches the player and releases it, its progress timer, the shared media player and
     * JmvdMgr's full-screen entry, then drops the reference and requests garbage collection.
     * Errors are ignored.
     */
    private void clearVideo() {
        try {
            if (mVideoRoom != null && mVideoView != null) {
                mVideoRoom.removeView(mVideoView);
                mVideoRoom = null;
            }
            mVideoView.release();
            mVideoView.onCompletion();
            mVideoView.cancelProgressTimer();
            JMMediaManager.instance().releaseMediaPlayer();
            JmvdMgr.clearFullScreenVideo();
            mVideoView = null;
            Runtime.getRuntime().gc();
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The WebView is destroyed only after removal from the tree. The root is emptied and
            // dropped in the same step.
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

            // JmvdMgr's full-screen entry is cleared on every destroy, whatever finishActivity
            // did.
            JmvdMgr.clearFullScreenVideo();

        } catch (Throwable e) {
        }
        super.onDestroy();
    }

    @Override
    public void onVideoPlayCompleted() {

    }

    /**
     * Called when the player's timer ends, and also by the close button. For a landscape video
     * with the page still hidden, it reveals the page once. It always sets isTimerShow, which
     * makes the close button's act 1 path close next time. Example: first close tap shows the
     * page, second tap closes.
     */
    @Override
    public void onTimerEnd() {
        if (type == VIDEO_TYPE_LANDSCAPE) {
            //横屏视频
            if (mWebViewRoom.getVisibility() != View.VISIBLE) {
                if (!isTimerShow.get()) {
                    isAutoShow.set(true);
                    mWebViewRoom.setVisibility(View.VISIBLE);
                    mWebViewRoom.startAnimation(getEnterAnimation());
                }
            }
        }
        isTimerShow.set(true);
    }
}
