/*
 * An abstract ad video player view that builds its whole control tree in code, drives one shared
 * media player (JMMediaManager) through a small state machine, and fires ad tracking reports and
 * listener callbacks at start, at the first played second, on completion, on click and on release.
 * A typical run is: construct (initViewId, then init), setUp with a data source, start through
 * onClick or startVideo, then onPrepared, onStatePlaying and a repeating ProgressTimerTask that
 * feeds setProgressAndText, and finally onAutoCompletion or onCompletion tear it down. Statics are
 * shared by every instance: the progress Timer, the last fullscreen switch time, the audio focus
 * listener and the saved pause state. JmvdMgr holds the first floor (the inline player) and the
 * second floor (a fullscreen copy created by startWindowFullscreen); backPress and playOnThisjmvd
 * move playback back from the copy.
 */
package com.calbetor.video.jmvideoplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calbetor.JMobConfig;
import com.calbetor.activity.AdVideoActivity;
import com.calbetor.feed.JMobFeedAd;
import com.calbetor.fullscreenvideo.ChangeModeListener;
import com.calbetor.listener.ClearListener;
import com.calbetor.listener.OnFeedVideoListener;
import com.calbetor.listener.OnFullScreenVideoAdListener;
import com.calbetor.listener.OnSendReportListener;
import com.calbetor.utils.LogUtil;
import com.calbetor.video.jmvideoplay.AutoPlay.AutoPlayManager;
import com.calbetor.widget.progress.LVCircularRing;
import com.altavel.adsdk.AdActivity;
import com.altavel.adsdk.Constants;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.gdService;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.parser.ParserTags;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.MD5Util;
import com.altavel.adsdk.utils.PicUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.ScreenUtil;
import com.altavel.adsdk.utils.Utils;
import com.altavel.adsdk.widget.BorderTextView;
import com.altavel.adsdk.widget.ENPlayView;
import com.altavel.adsdk.widget.ENRefreshView;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The view is its own click, seek bar and touch listener, and init wires those roles. Subclasses
 * supply the layout mode, mute state, close button, clear listener and the horizontal and vertical
 * fullscreen displays.
 */
public abstract class Jmvd extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    /**
     * When true, showSupportActionBar and hideSupportActionBar toggle FLAG_FULLSCREEN on the
     * window; when false both do nothing.
     */
    public static boolean TOOL_BAR_EXIST = true;
    //全屏与普通状态下的屏幕方向
    public static int FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    /**
     * Applied by onCompletion and both clearFloatScreen variants when playback returns inline,
     * while FULLSCREEN_ORIENTATION is applied by startWindowFullscreen.
     */
    public static int NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static boolean SAVE_PROGRESS = true;//保存播放时播放的进度
    /**
     * While false, onClick stops a network source from starting off Wi-Fi and calls showWifiDialog
     * instead; once true the prompt is skipped.
     */
    public static boolean WIFI_TIP_DIALOG_SHOWED = false;//判断是否要进行网络播放的提示
    public static int VIDEO_IMAGE_DISPLAY_TYPE = 0;
    /**
     * Timestamp of the last fullscreen enter or exit, shared by all instances. releaseAllVideos,
     * backPress and release compare it with FULL_SCREEN_NORMAL_DELAY, so a back press 200 ms after
     * entering fullscreen returns false and does nothing.
     */
    public static long CLICK_QUIT_FULLSCREEN_TIME = 0;

    public static final int FULL_SCREEN_NORMAL_DELAY = 300;
    /**
     * Finger travel in pixels, on either axis, that a fullscreen drag must pass before onTouch
     * decides whether it seeks, changes volume or changes brightness.
     */
    public static final int THRESHOLD = 80;

    protected boolean checkTopView = true;
    /**
     * Screen modes stored in currentScreen. LIST makes taps on the video act as ad clicks and
     * hides the fullscreen button; FULLSCREEN enables the drag gestures.
     */
    public static final int SCREEN_WINDOW_NORMAL = 0;
    public static final int SCREEN_WINDOW_LIST = 1;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;
    public static final int SCREEN_WINDOW_TINY = 3;

    /**
     * States stored in currentState. 4 is never assigned, and setState ignores any value outside
     * this list.
     */
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PREPARING_CHANGING_URL = 2;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    public static final int VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT = 1;//全屏
    public static final int VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP = 2;
    public static final int VIDEO_IMAGE_DISPLAY_TYPE_ORIGINAL = 3;
    /**
     * Static sink for onEvent; events reach it only from the player that is current and holds the
     * URL being played.
     */
    protected static JMUserAction JM_USER_EVENT;
    /**
     * Static map that releaseAllVideos and release both clear and then set to null.
     */
    protected static HashMap<String, Boolean> video_currentstate_room;

    /**
     * One static timer for all instances, so startProgressTimer on any player cancels the timer
     * that another player started; startWindowFullscreen relies on this when the fullscreen copy
     * takes over.
     */
    protected static Timer UPDATE_PROGRESS_TIMER;

    /**
     * -1 until setUp runs; setUp moves it to CURRENT_STATE_NORMAL.
     */
    public int currentState = -1;
    public int currentScreen = -1;
    /**
     * A one-shot seek target in milliseconds: onStatePrepared uses it and resets it to 0, and 0
     * means resume from saved progress instead.
     */
    public long seekToInAdvance = 0;

    public ENPlayView startButton;
    protected ENRefreshView mRetryBtn;
    public SeekBar progressBar;
    public ImageView fullscreenButton;
    public TextView currentTimeTextView, totalTimeTextView;
    public ViewGroup textureViewContainer;
    /**
     * When both ratios are non-zero, onMeasure forces this aspect ratio outside fullscreen and
     * tiny mode; 0 in either keeps normal measuring.
     */
    public int widthRatio = 0;
    public int heightRatio = 0;
    public JMDataSource jmDataSource;
    /**
     * Copied into the media manager by startNow so the shared player knows which list row owns it.
     */
    public int positionInList = -1;
    /**
     * Applied as a rotation to the shared texture view in onVideoSizeChanged; 0 leaves the view
     * unrotated.
     */
    public int videoRotation = 0;
    /**
     * Captured once in init and used to scale drag distances; a later rotation does not update
     * them.
     */
    protected int mScreenWidth, mScreenHeight;
    protected AudioManager mAudioManager;
    protected ProgressTimerTask mProgressTimerTask;

    /**
     * Gesture flags set by onTouch. mTouchingProgressBar stops timer ticks from overwriting the
     * seek bar during a drag, and only one of the three change flags is set per gesture.
     */
    protected boolean mTouchingProgressBar, mChangeVolume, mChangePosition, mChangeBrightness;
    /**
     * Baselines captured when a gesture is classified; each move computes its value from these,
     * not from the previous move.
     */
    protected long mGestureDownPosition;
    protected int mGestureDownVolume;
    protected float mGestureDownBrightness;
    protected long mSeekTimePosition;
    boolean tmp_test_back = false;
    /**
     * Defaults to true; setAutoPlay also sets isSetAutoPlay so callers can tell an explicit choice
     * from the default.
     */
    protected boolean isAutoPlay = true;
    public boolean isAutoPlay(){
        return isAutoPlay;
    }
    public void setAutoPlay(boolean autoPlay) {
        this.isSetAutoPlay = true;
        isAutoPlay = autoPlay;
    }

    public boolean isSetAutoPlay() {
        return isSetAutoPlay;
    }

    private ImageView mBackView;
    RelativeLayout mTopRoom;
    TextView mCloseButton;
    TextView mTimeClose;
    /**
     * When true, setProgressAndText skips the close-button countdown.
     */
    boolean isRetry;
    // Whether this play has reported its impression; a new play (preparing) clears it.
    boolean isImpSent;
    /**
     * setUp saves progress and releases an idle shared player only while this is true.
     */
    private boolean isUCurrent = true;

    /**
     * Row id from Utils.insertDownloadRecord in sendClick, -1 before any click. It is passed to
     * AdActivity and used to patch the stored record once a click id arrives.
     */
    private long sqId = -1;

    /**
     * Supplies bottomContainer, the count text view, the fullscreen button and the sound check
     * box; its mute callback is routed to setIsMute.
     */
    public ControlBottonView mControlBottonView;    //控制底部选项的按钮
    public View bottomContainer;
    /**
     * Read by showSound, which changeFullScreenButtonState calls, so a change made through
     * setShouSound shows only after the next such call.
     */
    private boolean showSound = false;

    /**
     * Holds currentState while AdVideoActivity is open so the state can be restored afterward.
     */
    protected int mSwitchParentState = 0;

    public int getmSwitchParentState() {
        return mSwitchParentState;
    }

    public void setmSwitchParentState(int mSwitchParentState) {
        this.mSwitchParentState = mSwitchParentState;
    }

    public ImageView thumbImageView;
    protected LVCircularRing loadingProgressBar;
    protected TextView replayTextView;

    public RelativeLayout mCoverContainer;

    // 模式类型，1 为广告模式
    private int modeType = 1;
    /**
     * Feed callbacks for start, show, click, completion and error; each call is guarded by a null
     * check.
     */
    public OnFeedVideoListener mOnFeedVideoListener;

    /**
     * The parent this view had before a list tap opened AdVideoActivity.
     */
    public ViewGroup mParentView;
    /**
     * Both ids are looked up in the activity content view to find and remove overlay players; the
     * fullscreen id is static so any instance's clearFloatScreen finds the copy.
     */
    private int jm_tiny_id;
    private static int jm_fullscreen_id;//防止全屏的ID重复

    private TextView mAdAroundTitle;
    private RelativeLayout mAdAroundBottomRoom;
    private BorderTextView mAdHint;
    private TextView mAdTxt;
    private ImageView mAdAroundLogo;

    ImageView mCoverLogo;
    private boolean isSetAutoPlay = false;

    RelativeLayout mMainRoom;

    public CheckBox mSoundBox;
    /**
     * Only stored and returned here.
     */
    private boolean canReplace = false;
    private OnVideoPlayed onVideoPlayed;
    /**
     * Holds the tracking URL lists (vs, imp, vc, vi, click, fvt, kt) and the landing, deeplink and
     * download settings. Each successful report removes its URL and the URL with "@@" appended, so
     * a later trigger resends only the failures.
     */
    public AdEntity mAdEntity;
    JMobFeedAd mJMobFeedAd;
    private OnFullScreenVideoAdListener mOnFullScreenVideoAdListener;
    /**
     * Copied to the fullscreen copy by startWindowFullscreen.
     */
    private String appid;


    /**
     * initViewId must run before init because init attaches listeners to views that initViewId
     * creates. Both run inside the FrameLayout constructor, before subclass field initializers, so
     * an override of getJMobVideoNativeType called from showTitleAndTxt cannot rely on subclass
     * fields.
     */
    public Jmvd(Context context) {
        super(context);
        initViewId(context);
        init(context);
    }

    /**
     * Same two-step setup for layout inflation, which passes attributes.
     */
    public Jmvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewId(context);
        init(context);
    }

    /**
     * Tears down the shared player only when more than FULL_SCREEN_NORMAL_DELAY ms have passed
     * since the last fullscreen switch, so the release triggered by switching views does not stop
     * playback. The state map is cleared in either case, and any throwable is swallowed.
     */
    public static void releaseAllVideos() {
        try {
            long currentTime = System.currentTimeMillis();
            if (currentTime - CLICK_QUIT_FULLSCREEN_TIME > FULL_SCREEN_NORMAL_DELAY) {
                JmvdMgr.completeAll("1");
                JMMediaManager.instance().positionInList = -1;
                JMMediaManager.instance().releaseMediaPlayer();
            }
            if (video_currentstate_room != null) {
                video_currentstate_room.clear();
                video_currentstate_room = null;
            }
        } catch (Throwable e) {

        }

    }

    /**
     * Returns true when it handled back. If a fullscreen copy exists and the inline player holds
     * the playing URL, playback moves back inline; with another URL both windows are torn down. An
     * inline player in fullscreen or tiny mode is also torn down, and every handled press stamps
     * CLICK_QUIT_FULLSCREEN_TIME to ignore repeats within 300 ms.
     */
    public static boolean backPress() {
        if (System.currentTimeMillis() - CLICK_QUIT_FULLSCREEN_TIME < FULL_SCREEN_NORMAL_DELAY)
            return false;
        if (JmvdMgr.getSecondFloor() != null) {
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
            if (JmvdMgr.getFirstFloor().jmDataSource.containsTheUrl(JMMediaManager.getDataSource().getCurrentUrl())) {
                Jmvd jmvd = JmvdMgr.getSecondFloor();
                // The event code depends on whether the second floor is fullscreen (8) or not
                // (10).
                jmvd.onEvent(jmvd.currentScreen == SCREEN_WINDOW_FULLSCREEN ? 8 : 10);
                JmvdMgr.getFirstFloor().playOnThisjmvd();
            } else {
                quitFullscreenOrTinyWindow();
            }
            return true;
        } else if (JmvdMgr.getFirstFloor() != null &&
                (JmvdMgr.getFirstFloor().currentScreen == SCREEN_WINDOW_FULLSCREEN || JmvdMgr.getFirstFloor().currentScreen == SCREEN_WINDOW_TINY)) {
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
            quitFullscreenOrTinyWindow();
            return true;
        }
        return false;
    }

    /**
     * Expects a first floor to be set. It removes the overlays, releases the shared player and
     * completes every registered player.
     */
    public static void quitFullscreenOrTinyWindow() {
        JmvdMgr.getFirstFloor().clearFloatScreen();
        JMMediaManager.instance().releaseMediaPlayer();
        JmvdMgr.completeAll("2");
    }

    @SuppressLint("RestrictedApi")
    public static void showSupportActionBar(Context context) {
        if (TOOL_BAR_EXIST) {//全屏模式
            JMUtils.getWindow(context).clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @SuppressLint("RestrictedApi")
    public static void hideSupportActionBar(Context context) {
        if (TOOL_BAR_EXIST) {
            JMUtils.getWindow(context).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected static boolean isOnResume = true;

    /**
     * Acts only when the current player is paused. The state recorded by onPlayOnPause decides
     * what happens: 5 means the user had already paused, so it stays paused; anything else
     * resumes, as when playback was at 3 when the app went to the background. The record is then
     * reset to 0.
     */
    public static void onPlayOnResume() {
        isOnResume = true;
        if (JmvdMgr.getCurrentjmvd() != null) {//回到前台时的生命周期回调
            final Jmvd jmvd = JmvdMgr.getCurrentjmvd();
            if (jmvd.isAutoPlay()) {
            }
            if (jmvd.currentState == Jmvd.CURRENT_STATE_PAUSE) {
                if (ON_PLAY_PAUSE_TMP_STATE == CURRENT_STATE_PAUSE) {
                    jmvd.onStatePause();
                    JMMediaManager.pause();
                } else {
                    jmvd.onStatePlaying();
                    JMMediaManager.start();
                }
                ON_PLAY_PAUSE_TMP_STATE = 0;
            }
        }
    }

    /**
     * 0 means nothing was recorded; onPlayOnPause stores the pre-pause state and onPlayOnResume
     * consumes it.
     */
    public static int ON_PLAY_PAUSE_TMP_STATE = 0;

    /**
     * Stops autoplay and pauses the current player unless it is complete, idle or in error;
     * preparing and playing states are recorded so that resume can restart them.
     */
    public static void onPlayOnPause() {
        isOnResume = false;

        if (JmvdMgr.getCurrentjmvd() != null) {
            Jmvd jmvd = JmvdMgr.getCurrentjmvd();
            if (jmvd.isAutoPlay()) {
                AutoPlayManager.getInstance().stop();
            }
            if (jmvd.currentState == CURRENT_STATE_AUTO_COMPLETE || jmvd.currentState == CURRENT_STATE_NORMAL || jmvd.currentState == CURRENT_STATE_ERROR) {
            } else {
                ON_PLAY_PAUSE_TMP_STATE = jmvd.currentState;
                JmvdMgr.getCurrentjmvd().onStatePause();
                JMMediaManager.pause();
            }

        }
    }


    /**
     * A single static instance, so the requestAudioFocus in startVideo and the abandonAudioFocus
     * in onCompletion refer to the same listener. A lasting loss releases everything; a transient
     * loss pauses through the start button so that onClick's pause path, event and state stay in
     * step.
     */
    public static AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 长期失去焦点时释放所有视频
                    releaseAllVideos();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // 短暂失去焦点时通过点击开始按钮暂停播放
                    try {
                        Jmvd jmvd = JmvdMgr.getCurrentjmvd();
                        if (jmvd != null && jmvd.currentState == CURRENT_STATE_PLAYING) {
                            jmvd.startButton.performClick();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public abstract JMobVideoNativeMode getJMobVideoNativeType();

    public abstract JMobVideoNativeMode getJMobVideoNativeModel();

    public abstract boolean isMute();

    /**
     * Records the flag in the media manager and sets both channels to 0 or full volume; a failure,
     * such as no media interface yet, is printed and ignored.
     */
    public void setIsMute(boolean mute) {
        try {
            JMMediaManager.instance().setMute(mute);
            if (mute) {
                JMMediaManager.instance().jmMediaInterface.setVolume(0, 0);
            } else {
                JMMediaManager.instance().jmMediaInterface.setVolume(1, 1);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public abstract void showHFullScreenVideo();//显示横向的全屏视屏

    public abstract void showVFullScreenVideo();//显示竖向的全屏视屏


    /**
     * Builds the view tree. mMainRoom fills this view; inside it sit a title at the top, a bottom
     * bar with ad hint, text and logo, and a cover container between them. The cover container
     * holds, in drawing order, the video surface, the thumbnail, the controls, the loading ring,
     * the start button, replay text, retry button and a top bar with back and logo. Views added
     * later draw on top, so the start button covers the loading ring.
     */
    protected void initViewId(final Context context) {
        mMainRoom = new RelativeLayout(context);
        /**
         * 给所有的控制页面放到一个控制的地方
         */
        mControlBottonView = new ControlBottonView(context, new ControlBottonView.OnMuteListener() {

            @Override
            public void mute(boolean mute) {
                setIsMute(mute);
            }
        });
        bottomContainer = mControlBottonView.getView();
        currentTimeTextView = mControlBottonView.getCountView();
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mMainRoom, layoutParams);
        // Shared 55 dp size for the loading ring and the start and retry buttons.
        int ic_size = JMUtils.dip2px(context, 55);

        mAdAroundTitle = new TextView(context);
        mAdAroundTitle.setId(JMUtils.generateViewId());
        mAdAroundTitle.setMaxEms(6);
        mAdAroundTitle.setMaxLines(2);
        mAdAroundTitle.setEllipsize(TextUtils.TruncateAt.END);
        mAdAroundTitle.setTextSize(12);
        mAdAroundTitle.setTextColor(0xff656565);
        mAdAroundTitle.setVisibility(GONE);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rl.topMargin = 14;
        rl.bottomMargin = 9;
        rl.leftMargin = 10;
        rl.rightMargin = 10;
        mMainRoom.addView(mAdAroundTitle, rl);

        mAdAroundBottomRoom = new RelativeLayout(context);
        mAdAroundBottomRoom.setId(JMUtils.generateViewId());
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams1.leftMargin = 10;
        layoutParams1.rightMargin = 10;
        layoutParams1.topMargin = 10;
        layoutParams1.bottomMargin = 10;
        mMainRoom.addView(mAdAroundBottomRoom, layoutParams1);
        mAdAroundTitle.setVisibility(GONE);
        mAdAroundBottomRoom.setVisibility(GONE);
        mAdHint = new BorderTextView(context);
        mAdHint.setTextSize(9);
        mAdHint.setTextColor(0xff137dde);
        mAdHint.setText("广告");
        mAdHint.setId(JMUtils.generateViewId());
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        mAdAroundBottomRoom.addView(mAdHint, layoutParams2);

        mAdTxt = new TextView(context);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.RIGHT_OF, mAdHint.getId());
        layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams3.leftMargin = 10;
        mAdTxt.setMaxLines(1);
        mAdTxt.setMaxEms(10);
        mAdTxt.setEllipsize(TextUtils.TruncateAt.END);
        mAdTxt.setTextColor(0xff989899);
        mAdTxt.setTextSize(12);
        mAdTxt.setVisibility(GONE);
        mAdAroundBottomRoom.addView(mAdTxt, layoutParams3);
        mAdAroundLogo = JMUtils.getLogo(context);
        // The logo is 66 dp wide with height at width / 2.5, truncated; at density 2 that is 132
        // by 52 pixels.
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(JMUtils.dip2px(context, 66), (int) (JMUtils.dip2px(context, 66) / 2.5));
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams5.addRule(RelativeLayout.CENTER_VERTICAL);
        mAdAroundBottomRoom.addView(mAdAroundLogo, layoutParams5);


        // Placed BELOW the title and ABOVE the bottom bar, which is why both got generated ids
        // first; while they are GONE it fills mMainRoom.
        mCoverContainer = new RelativeLayout(context);
        mCoverContainer.setId(JMUtils.generateViewId());
        mCoverContainer.setBackgroundColor(0xff000000);
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams4.addRule(RelativeLayout.BELOW, mAdAroundTitle.getId());
        layoutParams4.addRule(RelativeLayout.ABOVE, mAdAroundBottomRoom.getId());
        mMainRoom.addView(mCoverContainer, layoutParams4);

        textureViewContainer = new FrameLayout(context);
        textureViewContainer.setId(JMUtils.generateViewId());
        mCoverContainer.addView(textureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbImageView = new ImageView(context);
        thumbImageView.setId(JMUtils.generateViewId());
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mCoverContainer.addView(thumbImageView, layoutParams6);
        totalTimeTextView = new TextView(context);
        totalTimeTextView.setVisibility(GONE);
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams7.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        progressBar = new SeekBar(context);
        progressBar.setVisibility(GONE);
        progressBar.setProgressDrawable(JMUtils.getProgressDrawable(context));
        progressBar.setMinimumHeight(1);
        progressBar.setBackgroundColor(Color.GRAY);
        fullscreenButton = mControlBottonView.getFullView();
        // At this point currentScreen is still -1, so this call only applies the sound box
        // visibility, and the fullscreen icon is set by a later call.
        changeFullScreenButtonState();
        mSoundBox = mControlBottonView.getSoundView();
        mCoverContainer.addView(bottomContainer, mControlBottonView.getVP());
        loadingProgressBar = new LVCircularRing(context);
        loadingProgressBar.setViewColor(Color.argb(100, 255, 255, 255));
        loadingProgressBar.setBarColor(Color.parseColor("#1A000000"));
        loadingProgressBar.startAnim();
        loadingProgressBar.setVisibility(GONE);
        final RelativeLayout.LayoutParams layoutParams_l = new RelativeLayout.LayoutParams(ic_size, ic_size);
        layoutParams_l.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCoverContainer.addView(loadingProgressBar, layoutParams_l);
        startButton = new ENPlayView(context);
        startButton.setId(JMUtils.generateViewId());
        // The same LayoutParams object is later given to mRetryBtn, so both buttons share one
        // centered 55 dp box.
        final RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ic_size, ic_size);
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        mCoverContainer.addView(startButton, layoutParam);

        replayTextView = new TextView(context);
        final RelativeLayout.LayoutParams layoutParams_re = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams_re.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCoverContainer.addView(replayTextView, layoutParams_re);
        mRetryBtn = new ENRefreshView(context);
        mRetryBtn.setId(JMUtils.generateViewId());
        mRetryBtn.setVisibility(GONE);
        mCoverContainer.addView(mRetryBtn, layoutParam);

        mCoverLogo = JMUtils.getLogoNoBg(context);
        mCoverLogo.setVisibility(GONE);
        mCoverLogo.setPadding(10, 5, 5, 5);

        RelativeLayout.LayoutParams layoutParams_cover_logo1 = new RelativeLayout.LayoutParams(JMUtils.dip2px(context, 66), (int) (JMUtils.dip2px(context, 66) / 2.5));
        layoutParams_cover_logo1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams_cover_logo1.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams_cover_logo1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams_cover_logo1.setMargins(18, 10, 18, 10);
        mBackView = new ImageView(context);
        mBackView.setVisibility(GONE);
        mBackView.setImageBitmap(PicUtils.getBytes2Bitmap(JMobConfig.icon_close));

        RelativeLayout.LayoutParams layoutParams_cover_logo = new RelativeLayout.LayoutParams(JMUtils.dip2px(context, 16), JMUtils.dip2px(context, 33));
        layoutParams_cover_logo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams_cover_logo.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams_cover_logo.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams_cover_logo.setMargins(18, 10, 18, 10);
        mBackView.setPadding(10, 5, 10, 5);
        // Top bar background fades from a light translucent black to fully transparent.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x33000000,
                0x00000000});
        mTopRoom = new RelativeLayout(context);
        mTopRoom.setBackground(gd);
        mTopRoom.addView(mBackView, layoutParams_cover_logo);
        mTopRoom.addView(mCoverLogo, layoutParams_cover_logo1);
        mCoverContainer.addView(mTopRoom);
        // Runs last so both bars and the logo exist before their visibility is set by the native
        // type.
        showTitleAndTxt();
    }

    /**
     * Syncs the sound box icon and checked state with isMute().
     */
    public void changeIconStart() {
        if (mSoundBox != null) {
            mSoundBox.setBackground(PicUtils.getNvSoundIcon(isMute()));

            mSoundBox.setChecked(isMute());
        }

    }

    /**
     * Normal mode shows the enter icon, fullscreen shows the exit icon, and list mode hides the
     * button; tiny mode and -1 leave it unchanged.
     */
    public void changeFullScreenButtonState() {
        showSound();
        if (currentScreen == SCREEN_WINDOW_NORMAL) {
            fullscreenButton.setImageBitmap(PicUtils.getBytes2Bitmap(JMobConfig.icon_full_screen));
            fullscreenButton.setVisibility(VISIBLE);
        } else if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            fullscreenButton.setImageBitmap(PicUtils.getBytes2Bitmap(JMobConfig.icon_exit_full_screen));
            fullscreenButton.setVisibility(VISIBLE);
        } else if (currentScreen == SCREEN_WINDOW_LIST) {
            fullscreenButton.setVisibility(GONE);
        }
    }


    public void setShouSound(boolean isShowSound) {
        showSound = isShowSound;
    }

    private void showSound() {
        if (mSoundBox != null) {
            if (showSound) {
                mSoundBox.setVisibility(VISIBLE);
            } else {
                mSoundBox.setVisibility(GONE);
            }
        }
    }

    public ImageView getBackView() {
        return mBackView;
    }

    public ImageView getScaleView() {
        return fullscreenButton;
    }


    /**
     * The around layout shows the title and bottom bar and hides the cover logo; the cover layout
     * hides both bars and lets showLogo decide. Any other type leaves visibility as it was.
     */
    private void showTitleAndTxt() {
        if (getJMobVideoNativeType() == JMobVideoNativeMode.VIDEO_TYPE_AROUND) {
            mAdAroundTitle.setVisibility(VISIBLE);
            mAdAroundBottomRoom.setVisibility(VISIBLE);
            showLogo(false);
        } else if (getJMobVideoNativeType() == JMobVideoNativeMode.VIDEO_TYPE_COVER) {
            mAdAroundTitle.setVisibility(GONE);
            mAdAroundBottomRoom.setVisibility(GONE);
            showLogo(true);
        }

    }

    public abstract void setChangeModeListener(ChangeModeListener changeModeListener);

    /**
     * A hide request always hides. A show request shows unless the ad entity sets hidelogo to 1,
     * and with no entity the logo is shown.
     */
    protected void showLogo(boolean visible) {
        try {
            if (mCoverLogo != null) {

                if (!visible) {
                    mCoverLogo.setVisibility(GONE);
                } else {
                    if (mAdEntity != null) {
                        if (mAdEntity.hidelogo == 1) {
                            mCoverLogo.setVisibility(GONE);
                        } else {
                            mCoverLogo.setVisibility(VISIBLE);
                        }
                    } else {
                        mCoverLogo.setVisibility(VISIBLE);
                    }
                }
                LogUtil.d("" + " showLogo: coverLogo is Visibility-->" + (mCoverLogo.getVisibility() == VISIBLE));
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Also makes the control bar visible, so every countdown update reveals the controls.
     */
    private void setCountDown(String count) {
        bottomContainer.setVisibility(VISIBLE);
        currentTimeTextView.setText(count);
    }


    /**
     * Needs the views from initViewId. Screen size and the audio service are read here once for
     * gesture scaling.
     */
    public void init(Context context) {
        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        bottomContainer.setOnClickListener(this);
        textureViewContainer.setOnClickListener(this);
        textureViewContainer.setOnTouchListener(this);
        mScreenWidth = ScreenUtil.getScreenWidth(getContext());
        mScreenHeight = ScreenUtil.getScreenHeight(getContext());
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setUserCurrent(boolean current) {
        this.isUCurrent = current;
    }

    protected boolean isUserCurrent() {
        return isUCurrent;
    }

    /**
     * When a downloaded copy exists under DownloadService.DL_PATH named by the URL's MD5, its
     * absolute path is played instead; such paths start with "/", so onClick skips the Wi-Fi
     * prompt for them.
     */
    protected void setUp(String url, int screen) {
        if (new File(DownloadService.DL_PATH + MD5Util.getMD5(url)).exists()) {
            url = new File(DownloadService.DL_PATH + MD5Util.getMD5(url)).getAbsolutePath();
        }
        setUp(new JMDataSource(url, ""), screen);
    }

    /**
     * Returns at once if the source already contains the new URL, leaving state untouched. If this
     * is the current player, the new source holds the playing URL, and the user-current flag is
     * set, it saves a non-zero position and releases the shared player when it is not playing. In
     * every other case it just stores the source, the screen mode and the NORMAL state.
     */
    protected void setUp(JMDataSource jmDataSourceTmp, int currentScreen) {
        if (this.jmDataSource != null && jmDataSourceTmp.getCurrentUrl() != null && this.jmDataSource.containsTheUrl(jmDataSourceTmp.getCurrentUrl())) {
            return;
        }
        if (isCurrentJMVD() && jmDataSourceTmp.containsTheUrl(JMMediaManager.getCurrentUrl()) && isUserCurrent()) {
            long position = 0;
            try {
                position = JMMediaManager.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            if (position != 0) {
                JMUtils.saveProgress(getContext(), JMMediaManager.getCurrentUrl(), position);
            }
            try {
                if (!JMMediaManager.instance().jmMediaInterface.isPlaying()) {
                    JMMediaManager.instance().releaseMediaPlayer();
                }
            } catch (Throwable e) {

            }
        } else if (isCurrentJMVD() && !jmDataSourceTmp.containsTheUrl(JMMediaManager.getCurrentUrl())) {

        } else if (!isCurrentJMVD() && jmDataSourceTmp.containsTheUrl(JMMediaManager.getCurrentUrl())) {
            // Marks the case where another player in tiny mode is current and already shows this
            // URL.
            if (JmvdMgr.getCurrentjmvd() != null && JmvdMgr.getCurrentjmvd().currentScreen == SCREEN_WINDOW_TINY) {
                tmp_test_back = true;
            }

        } else if (!isCurrentJMVD() && !jmDataSourceTmp.containsTheUrl(JMMediaManager.getCurrentUrl())) {
        }

        this.jmDataSource = jmDataSourceTmp;
        this.currentScreen = currentScreen;
        onStateNormal("5");
    }

    /**
     * The start button steps the state machine: NORMAL starts (after the Wi-Fi check), PLAYING
     * pauses, PAUSE resumes, and AUTO_COMPLETE replays. Preparing and error states do nothing. In
     * list mode, autoplay is paused first so it does not restart a video the user controls.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == startButton.getId()) {
            if (currentScreen == SCREEN_WINDOW_LIST) {
                AutoPlayManager.getInstance().onVideoPause();
            }
            // An empty URL map or no current URL stops here with a toast.
            if (jmDataSource.urlsMap.isEmpty() || jmDataSource.getCurrentUrl() == null) {
                Toast.makeText(getContext(), "播放地址无效", Toast.LENGTH_SHORT).show();
                return;
            }
            if (currentState == CURRENT_STATE_NORMAL) {
                // Only network sources are checked: anything starting with "file" or "/" skips the
                // prompt, as does an active Wi-Fi link or a prompt already shown. When the check
                // applies, it calls showWifiDialog and returns without starting.
                if (!jmDataSource.getCurrentUrl().toString().startsWith("file") &&
                        !jmDataSource.getCurrentUrl().toString().startsWith("/") &&
                        !JMUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                    showWifiDialog();
                    return;
                }
                startVideo();
                onEvent(0);
            } else if (currentState == CURRENT_STATE_PLAYING) {
                onEvent(3);
                JMMediaManager.pause();
                onStatePause();
                if (currentScreen == SCREEN_WINDOW_NORMAL || currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                    //如果是自动播放的界面
                    AutoPlayManager.getInstance().pause();
                }
            } else if (currentState == CURRENT_STATE_PAUSE) {
                onEvent(4);
                JMMediaManager.start();
                onStatePlaying();
            } else if (currentState == CURRENT_STATE_AUTO_COMPLETE) {
                onEvent(2);
                startVideo();
            }
        }

        // A tap on the video in list mode is an ad click. With isjump set, this player registers
        // as the first floor, saves its state and opens AdVideoActivity with the entity, then
        // reports fvt with the touch coordinates; otherwise sendClick handles it. Any throwable is
        // swallowed.
        if (i == textureViewContainer.getId() && currentScreen == SCREEN_WINDOW_LIST) {
            try {
                if (mAdEntity != null && mAdEntity.isjump) {
                    mParentView = (ViewGroup) getParent();
                    JmvdMgr.setFirstFloor(this);
                    Intent intentVideoPlayer = new Intent(getContext(), AdVideoActivity.class);
                    intentVideoPlayer.putExtra(ParserTags.adentity, mAdEntity);
                    intentVideoPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mSwitchParentState = currentState;//跳转前，先把状态记住，返回时再去获取
                    getContext().startActivity(intentVideoPlayer);

                    new ReportRule.Builder()
                            .arrayList(mAdEntity.fvt)  //当前事件对应的地址集合
                            .sendTypeId(534)
                            .clickXY(mDownX, mDownY, mUpX, mUpY)
                            .setIsfxy(mAdEntity.isfxy)
                            .setRequestListener(new OnSendReportListener() {
                                @Override
                                public void onSuccess(String url) {
                                    mAdEntity.fvt.remove(url);
                                    mAdEntity.fvt.remove(url + "@@");
                                }
                            })
                            .build().sendReportTrack();
                } else {
                    sendClick();
                }
            } catch (Throwable e) {

            }


        }
    }

    /**
     * Stores a download record first so its id can be patched later. With clktype 1 the landing
     * URL is fetched at the head of the HTTP queue to obtain a click id. Success, or no usable
     * reply, ends in openMethod with the current lpg, and an error opens the unchanged lpg.
     */
    protected void sendClick() {
        if (mAdEntity != null) {

            try {
                sqId = Utils.insertDownloadRecord(getContext(), mAdEntity);//记录到数据库中
            } catch (Throwable e) {
            }
            if (mAdEntity.clktype == 1) { //需要先请求落地页地址获取 clickid
                HttpUtil.AddTaskToQueueHead(Utils.replaceXY(mAdEntity.lpg, mDownX, mDownY, mUpX, mUpY, getClass().getName()), Constants.MSG_REQUES_LPG, new GdtParser(), new TaskEntity.OnResultListener() {
                    @Override
                    public void onResult(Object obj) {
                        TaskEntity taskEntity = (TaskEntity) obj;
                        if (Constants.MSG_REQUES_LPG == taskEntity.taskId) {

                            GdtEntity gdtEntity = (GdtEntity) taskEntity.outObject;
                            // Patching needs ret equal to "0" and a non-empty click id. clktype is
                            // then set to 0 so later clicks skip the fetch, and __CLICK_ID__ is
                            // filled into the click URLs and the stored record's install,
                            // activation and download URLs.
                            if (!TextUtils.isEmpty(gdtEntity.getRet()) && gdtEntity.getRet().equals("0") && !TextUtils.isEmpty(gdtEntity.getClickid())) {

                                mAdEntity.clktype = 0;
                                mAdEntity.click = Utils.replaceClickId(mAdEntity.click, gdtEntity.getClickid());
                                Record record = DatabaseUtils.getRecordById(getContext(), sqId);
                                record.setInstallsucc(record.getInstallsucc().replaceAll("__CLICK_ID__", gdtEntity.getClickid()));
                                record.setAppactive(record.getAppactive().replaceAll("__CLICK_ID__", gdtEntity.getClickid()));
                                record.setDownsucc(record.getDownsucc().replaceAll("__CLICK_ID__", gdtEntity.getClickid()));
                                DatabaseUtils.updateRecord(getContext(), record, sqId);
                                // A non-empty destination link replaces lpg, with its __CLICK_ID__
                                // placeholders filled.
                                if (!TextUtils.isEmpty(gdtEntity.getDstlink(mAdEntity.noxy))) {
                                    mAdEntity.lpg = gdtEntity.getDstlink(mAdEntity.noxy);
                                    if (mAdEntity.lpg.contains("__CLICK_ID__")) {
                                        mAdEntity.lpg = mAdEntity.lpg.replaceAll("__CLICK_ID__", gdtEntity.getClickid());
                                        if (mAdEntity.lpg.contains("__CLICK_ID__")) {
                                            mAdEntity.lpg = mAdEntity.lpg.replaceAll("__CLICK_ID__", gdtEntity.getClickid());
                                        }
                                    }
                                }
                            }
                            openMethod(mAdEntity.lpg);
                        }
                    }

                    @Override
                    public void onError(Object result) {
                        openMethod(mAdEntity.lpg);
                    }
                });

            } else {
                openMethod(mAdEntity.lpg);
            }
        }
    }

    /**
     * Needs an entity with a non-empty lpg and a non-empty url; otherwise nothing happens. After
     * substituting touch coordinates, it tells the feed listener whether this is the first click
     * and sends the click report. It then tries, in order, a deeplink that the device can handle
     * (reporting kt and returning), an APK download, and finally the landing page in AdActivity.
     */
    private void openMethod(String url) {
        if (mAdEntity != null && !Utils.stringIsEmpty(mAdEntity.lpg) && !Utils.stringIsEmpty(url)) {
            url = Utils.replaceXY(url, mDownX, mDownY, mUpX, mUpY, getClass().getName());//xy参数跳转
            try {
                try {
                    if (mOnFeedVideoListener != null && mJMobFeedAd != null) {
                        // isFirstClick becomes false after the first notification, so only the
                        // first click reports true.
                        mOnFeedVideoListener.onFeedVideoClick(isFirstClick, mJMobFeedAd);
                        isFirstClick = false;
                    }
                } catch (Throwable e) {
                }
                new ReportRule.Builder().
                        arrayList(mAdEntity.click)  //当前事件对应的地址集合
                        .sendTypeId(524).
                                change_WH(Utils.getRigthWH(getContext()), Utils.getErroWH(getContext()), Utils.getViewLocation(Jmvd.this))
                        .clickXY(mDownX, mDownY, mUpX, mUpY)
                        .setIsfxy(mAdEntity.isfxy)
                        .setRequestListener(new OnSendReportListener() {
                            @Override
                            public void onSuccess(String url) {
                                try {
                                    mAdEntity.click.remove(url);
                                    mAdEntity.click.remove(url + "@@");
                                } catch (Throwable e) {

                                }

                            }
                        }).build().sendReportTrack();
            } catch (Throwable e) {

            }

            try {
                if (!Utils.stringIsEmpty(mAdEntity.dplink)) {

                    Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdEntity.dplink));
                    if (Utils.deviceCanHandleIntent(getContext(), deeplinkIntent)) {
                        deeplinkIntent.setAction(Intent.ACTION_VIEW);
                        deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().getApplicationContext().startActivity(deeplinkIntent);
                        new ReportRule.Builder()
                                .clickXY(mDownX, mDownY, mUpX, mUpY).setIsfxy(mAdEntity.isfxy)
                                .arrayList(mAdEntity.kt)
                                .sendTypeId(523)
                                .build().sendReportTrack();
                        return;//吊起应用跳转深度链接
                    }
                }
            } catch (Throwable e) {
                Log.e(getClass().getName(), "start deeplinkIntent err.", e);
            }
            // A URL counts as a download when it contains ".apk", when Utils.isAPK accepts it, or
            // when act is 2.
            if (url.endsWith(".apk") || url.contains(".apk") || Utils.isAPK(url) || mAdEntity.act == 2) {
                try {
                    // Works on a clone so the download record carries the final URL while
                    // mAdEntity keeps its own lpg.
                    AdEntity newEntity = (AdEntity) mAdEntity.clone();
                    newEntity.lpg = url;
                    long id = Utils.insertDownloadRecord(getContext(), newEntity);

                    Intent serviceIntent = new Intent(getContext().getApplicationContext(), DownloadService.class);
                    serviceIntent.putExtra("action", "b");
                    serviceIntent.putExtra("id", id);
                    serviceIntent.putExtra("dtimes", mAdEntity.dtimes);

                    serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().getApplicationContext().startService(serviceIntent);
                    // If DownloadService is not running after startService, the same request goes
                    // to gdService.
                    if (!Utils.isServiceExisted(getContext(), DownloadService.class.getName())) {

                        Intent gdServiceIntent = new Intent(getContext().getApplicationContext(), gdService.class);
                        gdServiceIntent.putExtra("action", "b");
                        gdServiceIntent.putExtra("id", id);
                        gdServiceIntent.putExtra("dtimes", mAdEntity.dtimes);

                        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().getApplicationContext().startService(gdServiceIntent);
                    }


                } catch (Throwable e) {
                }

                Utils.showToast(getContext(), "正在下载中...请稍候!");

            } else {
                try {
                    // The landing page gets the URL, dtimes, act, the record id from sendClick
                    // and, when present, the deeplink.
                    Intent intent = new Intent(getContext(), AdActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("dtimes", mAdEntity.dtimes);
                    if (!TextUtils.isEmpty(mAdEntity.dplink)) {
                        intent.putExtra("dplink", mAdEntity.dplink);
                    }
                    intent.putExtra("sq_id", sqId);
                    intent.putExtra("act", mAdEntity.act);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (Throwable e) {
                }
            }

        } else {
            if (mOnFeedVideoListener != null) {
            }
        }
    }

    public JMobFeedAd getJMobFeedAd() {
        return mJMobFeedAd;
    }

    public boolean isFirstClick = true;

    /**
     * Set by onTouch on down and up and substituted into click URLs and reports; they stay 0 until
     * the first touch.
     */
    public float mDownX, mDownY, mUpX, mUpY;

    /**
     * Handles only the video surface and always returns false, so the click listener still sees
     * the tap. Down records the start point and clears the gesture flags; moves classify and apply
     * one gesture in fullscreen only; up dismisses the dialogs, stores the up point, applies a
     * seek and restarts the progress timer.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int id = v.getId();
        if (id == textureViewContainer.getId()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchingProgressBar = true;
                    mDownX = x;
                    mDownY = y;
                    mChangeVolume = false;
                    mChangePosition = false;
                    mChangeBrightness = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = x - mDownX;
                    float deltaY = y - mDownY;
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);
                    if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                        if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                            if (absDeltaX > THRESHOLD || absDeltaY > THRESHOLD) {
                                cancelProgressTimer();
                                // Horizontal travel is checked first, so a diagonal drag past 80
                                // px on both axes seeks. A seek is not started while in the error
                                // state.
                                if (absDeltaX >= THRESHOLD) {
                                    if (currentState != CURRENT_STATE_ERROR) {
                                        mChangePosition = true;
                                        mGestureDownPosition = getCurrentPositionWhenPlaying();
                                    }
                                } else {
                                    //如果y轴滑动距离超过设置的处理范围，那么进行滑动事件处理
                                    if (mDownX < mScreenWidth * 0.5f) {//左侧改变亮度
                                        mChangeBrightness = true;
                                        WindowManager.LayoutParams lp = JMUtils.getWindow(getContext()).getAttributes();
                                        // A negative window brightness means the system setting
                                        // applies, so the 0–255 system value is read as the
                                        // baseline; otherwise the 0–1 window value is scaled to
                                        // 0–255.
                                        if (lp.screenBrightness < 0) {
                                            try {
                                                mGestureDownBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                            } catch (Settings.SettingNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            mGestureDownBrightness = lp.screenBrightness * 255;
                                        }
                                    } else {//右侧改变声音
                                        mChangeVolume = true;
                                        mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                    }
                                }
                            }
                        }
                    }
                    if (mChangePosition) {
                        long totalTimeDuration = getDuration();
                        // One screen width of drag equals the whole duration. With duration 60000
                        // ms, width 1080 and a 540 px drag from 10000 ms, the target is 10000 +
                        // 30000 = 40000 ms, capped at the duration.
                        mSeekTimePosition = (int) (mGestureDownPosition + deltaX * totalTimeDuration / mScreenWidth);
                        if (mSeekTimePosition > totalTimeDuration)
                            mSeekTimePosition = totalTimeDuration;
                        String seekTime = JMUtils.stringForTime(mSeekTimePosition);
                        String totalTime = JMUtils.stringForTime(totalTimeDuration);

                        showProgressDialog(deltaX, seekTime, mSeekTimePosition, totalTime, totalTimeDuration);
                    }
                    if (mChangeVolume) {
                        deltaY = -deltaY;
                        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Upward drag is positive after the sign flip, and a third of the screen
                        // height spans the full range. With max 15, height 1920 and 320 px up, the
                        // change is 15*320*3/1920 = 7.5, truncated to 7.
                        int deltaV = (int) (max * deltaY * 3 / mScreenHeight);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mGestureDownVolume + deltaV, 0);
                        //dialog中显示百分比
                        int volumePercent = (int) (mGestureDownVolume * 100 / max + deltaY * 3 * 100 / mScreenHeight);
                        showVolumeDialog(-deltaY, volumePercent);
                    }
                    if (mChangeBrightness) {
                        deltaY = -deltaY;
                        // Same scale with 255 as the range, then clamped to between 0.01 and 1.
                        // From 128 with 320 px up on 1920: 255*320*3/1920 = 127.5, truncated to
                        // 127, and (128+127)/255 = 1, so brightness becomes 1.
                        int deltaV = (int) (255 * deltaY * 3 / mScreenHeight);
                        WindowManager.LayoutParams params = JMUtils.getWindow(getContext()).getAttributes();
                        if (((mGestureDownBrightness + deltaV) / 255) >= 1) {//这和声音有区别，必须自己过滤一下负值
                            params.screenBrightness = 1;
                        } else if (((mGestureDownBrightness + deltaV) / 255) <= 0) {
                            params.screenBrightness = 0.01f;
                        } else {
                            params.screenBrightness = (mGestureDownBrightness + deltaV) / 255;
                        }
                        JMUtils.getWindow(getContext()).setAttributes(params);
                        //dialog中显示百分比
                        int brightnessPercent = (int) (mGestureDownBrightness * 100 / 255 + deltaY * 3 * 100 / mScreenHeight);
                        showBrightnessDialog(brightnessPercent);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mTouchingProgressBar = false;
                    dismissProgressDialog();
                    dismissVolumeDialog();
                    dismissBrightnessDialog();
                    mUpX = event.getX();
                    mUpY = event.getY();
                    if (mChangePosition) {
                        onEvent(12);
                        JMMediaManager.seekTo(mSeekTimePosition);
                        long duration = getDuration();
                        // Converts the seek target to a percentage, dividing by 1 when the
                        // duration is 0. For example, 15000 of 60000 gives 25.
                        int progress = (int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration));
                        progressBar.setProgress(progress);
                    }
                    if (mChangeVolume) {
                        onEvent(11);
                    }
                    // Restarted on every release because the timer was cancelled when the gesture
                    // was classified.
                    startProgressTimer();
                    break;
            }
        }
        return false;
    }


    /**
     * Completes every other player first so only one uses the shared media manager, then builds a
     * fresh surface. It requests transient audio focus and keeps the screen on before startNow
     * moves to preparing and the loading ring appears.
     */
    public void startVideo() {
        JmvdMgr.completeAll("4");
        initTextureView();
        addTextureView();
        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        try {
            JMUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置屏幕常亮
        } catch (Throwable e) {

        }
        startNow(jmDataSource);
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Points the shared manager at this source and list position, enters preparing, which resets
     * the impression flag, and registers this player as the first floor.
     */
    public void startNow(JMDataSource jmDataSourceTmp) {
        JMMediaManager.setDataSource(jmDataSourceTmp);
        JMMediaManager.instance().positionInList = positionInList;
        onStatePreparing();
        JmvdMgr.setFirstFloor(this);
    }

    /**
     * Applies any pending or saved seek before entering playing, then shows the controls.
     */
    public void onPrepared() {
        onStatePrepared();

        onStatePlaying();
        bottomContainer.setVisibility(VISIBLE);

    }

    public void setState(int state) {
        setState(state, 0, 0);
    }

    /**
     * seekToInAdvance here only reaches changeUrl for the URL-changing state; unknown states do
     * nothing.
     */
    public void setState(int state, int urlMapIndex, int seekToInAdvance) {
        switch (state) {
            case CURRENT_STATE_NORMAL:
                onStateNormal("1");
                break;
            case CURRENT_STATE_PREPARING:
                onStatePreparing();
                break;
            case CURRENT_STATE_PREPARING_CHANGING_URL:
                changeUrl(urlMapIndex, seekToInAdvance);
                break;
            case CURRENT_STATE_PLAYING:
                onStatePlaying();
                break;
            case CURRENT_STATE_PAUSE:
                onStatePause();
                break;
            case CURRENT_STATE_ERROR:
                onStateError();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                onStateAutoComplete();
                break;
        }
    }

    /**
     * The tag is ignored here; it only sets the state.
     */
    public void onStateNormal(String tag) {
        currentState = CURRENT_STATE_NORMAL;
    }


    /**
     * Stops progress ticks, allows a new impression report and zeroes the bar and times.
     */
    public void onStatePreparing() {
        cancelProgressTimer();
        isImpSent = false;
        currentState = CURRENT_STATE_PREPARING;
        resetProgressAndTime();
    }

    /**
     * Switches to another URL in the same source by index and prepares it, with the seek applied
     * in onStatePrepared.
     */
    public void changeUrl(int urlMapIndex, long seekToInAdvance) {
        currentState = CURRENT_STATE_PREPARING_CHANGING_URL;
        this.seekToInAdvance = seekToInAdvance;
        jmDataSource.currentUrlIndex = urlMapIndex;
        JMMediaManager.setDataSource(jmDataSource);
        JMMediaManager.instance().prepare("3");  // 准备异步播放
    }

    /**
     * When a fullscreen copy exists, the inline player gets the same source so backPress still
     * finds the playing URL in it.
     */
    public void changeUrl(JMDataSource jmDataSource, long seekToInAdvance) {
        currentState = CURRENT_STATE_PREPARING_CHANGING_URL;
        this.seekToInAdvance = seekToInAdvance;
        this.jmDataSource = jmDataSource;
        if (JmvdMgr.getSecondFloor() != null && JmvdMgr.getFirstFloor() != null) {
            JmvdMgr.getFirstFloor().jmDataSource = jmDataSource;
        }
        JMMediaManager.setDataSource(jmDataSource);
        JMMediaManager.instance().prepare("2");  // 准备异步播放
    }

    public void changeUrl(String url, String title, long seekToInAdvance) {
        changeUrl(new JMDataSource(url, title), seekToInAdvance);
    }

    /**
     * An explicit seekToInAdvance wins and is cleared; otherwise the saved position for the URL is
     * used, and 0 means start from the beginning.
     */
    public void onStatePrepared() { // 准备完毕状态
        if (seekToInAdvance != 0) {
            JMMediaManager.seekTo(seekToInAdvance);
            seekToInAdvance = 0;
        } else {
            long position = JMUtils.getSavedProgress(getContext(), jmDataSource.getCurrentUrl());

            if (position != 0) {
                JMMediaManager.seekTo(position);
            }
        }
    }

    /**
     * Runs on every entry into playing, including resume from pause, so the start callback and vs
     * report fire each time. The report drops URLs that were sent successfully, so repeats resend
     * only the failures. The fullscreen show callback fires only when vs is non-empty.
     */
    public void onStatePlaying() {
        currentState = CURRENT_STATE_PLAYING;

        startProgressTimer();
        if (mAdEntity != null) {
            try {
                if (mOnFeedVideoListener != null) {
                    if (mAdEntity.vs != null && !mAdEntity.vs.isEmpty()) {
                        mOnFeedVideoListener.onFeedVideoStart(true, mJMobFeedAd);

                    } else {
                        mOnFeedVideoListener.onFeedVideoStart(false, mJMobFeedAd);

                    }
                }
            } catch (Throwable e) {
            }
            if (mOnFullScreenVideoAdListener != null) {
                if (mAdEntity.vs != null && !mAdEntity.vs.isEmpty())
                    mOnFullScreenVideoAdListener.onFullScreenVideoAdShow();
            }
            try {
                new ReportRule.Builder().arrayList(mAdEntity.vs)  //当前事件对应的地址集合
                        .setIsfxy(mAdEntity.isfxy)
                        .sendTypeId(525)
                        .setRequestListener(new OnSendReportListener() {
                            @Override
                            public void onSuccess(String url) {
                                mAdEntity.vs.remove(url);
                                mAdEntity.vs.remove(url + "@@");
                            }
                        })
                        .build().sendReportTrack();
            } catch (Throwable e) {

            }
        }
    }

    /**
     * AUTO_COMPLETE is not overwritten. The timer keeps running because the tick also updates in
     * the pause state.
     */
    public void onStatePause() {
        if (currentState != CURRENT_STATE_AUTO_COMPLETE) {
            currentState = CURRENT_STATE_PAUSE;
        }
        startProgressTimer();
    }

    public void onStateError() {
        currentState = CURRENT_STATE_ERROR;
        cancelProgressTimer();

    }


    /**
     * Forces the bar to 100 and shows the total time in the count view.
     */
    public void onStateAutoComplete() {
        currentState = CURRENT_STATE_AUTO_COMPLETE;
        cancelProgressTimer();
        progressBar.setProgress(100);
        setCountDown(totalTimeTextView.getText().toString());

    }

    /**
     * Buffering start stops ticks and shows the ring; buffering end restarts ticks and hides it.
     * The visibility checks keep repeated events from restarting the timer.
     */
    public void onInfo(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && loadingProgressBar != null) {
            if (loadingProgressBar.getVisibility() != View.VISIBLE) {
                cancelProgressTimer();
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && loadingProgressBar != null) {
            if (loadingProgressBar.getVisibility() == View.VISIBLE) {
                startProgressTimer();
                loadingProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Errors where what or extra equals 38 or -38, or extra equals -19, are ignored entirely.
     * Others set the error state, release the shared player only if this player owns it, and
     * notify both listeners.
     */
    public void onError(int what, int extra) {
        if (what != 38 && extra != -38 && what != -38 && extra != 38 && extra != -19) {
            onStateError();
            if (isCurrentPlay()) {
                JMMediaManager.instance().releaseMediaPlayer();
            }
            if (mOnFeedVideoListener != null) {
                mOnFeedVideoListener.onFeedVideoErro(what, extra);
            }

            if (mOnFullScreenVideoAdListener != null) {
                mOnFullScreenVideoAdListener.onFullScreenVideoAdFail("what:" + what + "extra:" + extra);
            }
        }
    }

    public void onSeekComplete() {

    }

    /**
     * Fullscreen and tiny modes measure normally. Otherwise, with both ratios set, the height
     * follows the width: 1080 wide at 16:9 gives 1080*9/16 = 607.5, truncated to 607, and the
     * first child, mMainRoom, is measured exactly to that size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentScreen == Jmvd.SCREEN_WINDOW_FULLSCREEN || currentScreen == Jmvd.SCREEN_WINDOW_TINY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (widthRatio != 0 && heightRatio != 0) {
            int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            int specHeight = (int) ((specWidth * (float) heightRatio) / widthRatio);
            setMeasuredDimension(specWidth, specHeight);

            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY);
            getChildAt(0).measure(childWidthMeasureSpec, childHeightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Dismisses the dialogs and enters the complete state before releasing the shared player. In
     * tiny mode it goes back first. Saved progress is zeroed so the next start begins at 0, and
     * autoplay is told this player (keyed by hashCode) has finished. Then listeners are notified
     * and vc is reported; a null entity ends in the swallowed catch.
     */
    public void onAutoCompletion() {
        Runtime.getRuntime().gc();
        onEvent(6);
        dismissVolumeDialog();
        dismissProgressDialog();
        dismissBrightnessDialog();
        onStateAutoComplete();
        if (currentScreen == Jmvd.SCREEN_WINDOW_TINY) {
            backPress();
        }
        JMMediaManager.instance().releaseMediaPlayer();
        JMUtils.saveProgress(getContext(), jmDataSource.getCurrentUrl(), 0);
        AutoPlayManager.getInstance().changeVideoCurrentState(hashCode(), true);
        try {
            if (mOnFeedVideoListener != null && mJMobFeedAd != null) {
                mOnFeedVideoListener.onFeedVideoComplete(mJMobFeedAd);
            }
        } catch (Throwable e) {
        }

        //全屏视屏播放结束
        try {
            if (mOnFullScreenVideoAdListener != null) {
                mOnFullScreenVideoAdListener.onFullScreenVideoAdComplete();
            }
            if (null != onVideoPlayed) {
                onVideoPlayed.onVideoPlayCompleted();
            }
        } catch (Throwable e) {
        }


        try {
            new ReportRule.Builder().arrayList(mAdEntity.vc)  //当前事件对应的地址集合
                    .sendTypeId(527)
                    .setIsfxy(mAdEntity.isfxy)
                    .setRequestListener(new OnSendReportListener() {
                        @Override
                        public void onSuccess(String url) {
                            mAdEntity.vc.remove(url);
                            mAdEntity.vc.remove(url + "@@");
                        }
                    })
                    .build().sendReportTrack();
        } catch (Throwable e) {

        }
    }


    /**
     * Teardown when this player loses the shared player. It saves the position if it was playing
     * or paused, detaches and forgets the surface, abandons audio focus, clears keep-screen-on,
     * removes the overlays and restores the normal orientation. The static surface references are
     * released and nulled so the next startVideo builds fresh ones.
     */
    public void onCompletion() {
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
            long position = getCurrentPositionWhenPlaying();
            JMUtils.saveProgress(getContext(), jmDataSource.getCurrentUrl(), position);
        }
        cancelProgressTimer();
        dismissBrightnessDialog();
        dismissProgressDialog();
        dismissVolumeDialog();
        onStateNormal("2");
        textureViewContainer.removeView(JMMediaManager.textureView);
        JMMediaManager.instance().currentVideoWidth = 0;
        JMMediaManager.instance().currentVideoHeight = 0;

        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        try {
            JMUtils.scanForActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Throwable e) {

        }
        clearFullscreenLayout();
        JMUtils.setRequestedOrientation(getContext(), NORMAL_ORIENTATION);

        if (JMMediaManager.surface != null) JMMediaManager.surface.release();
        if (JMMediaManager.savedSurfaceTexture != null)
            JMMediaManager.savedSurfaceTexture.release();
        JMMediaManager.textureView = null;
        JMMediaManager.savedSurfaceTexture = null;
    }

    public void release() {

        try {

            ReportRule.Builder build = new ReportRule.Builder();
            // The vi report needs at least one whole second played: 999 ms truncates to 0 and
            // sends nothing, while 1500 ms sends with position 1500. After sending, the entity is
            // dropped.
            if ((int) JMMediaManager.getCurrentPosition() / 1000 > 0) {
                build.currentPosition((int) JMMediaManager.getCurrentPosition())
                        .arrayList(mAdEntity.vi)
                        .setIsfxy(mAdEntity.isfxy)
                        .sendTypeId(526).setRequestListener(new OnSendReportListener() {
                    @Override
                    public void onSuccess(String url) {

                    }
                }).build().sendReportTrack();
                mAdEntity = null;
                System.gc();
            }
        } catch (Throwable e) {
            LogUtil.d("send vi err");

        }

        try {

            // Shared playback is released only when this source is the one playing, more than 300
            // ms have passed since a fullscreen switch, and neither the second floor nor a lone
            // first floor is in fullscreen.
            if (jmDataSource.getCurrentUrl().equals(JMMediaManager.getCurrentUrl()) &&
                    (System.currentTimeMillis() - CLICK_QUIT_FULLSCREEN_TIME) > FULL_SCREEN_NORMAL_DELAY &&
                    ((JmvdMgr.getSecondFloor() == null || JmvdMgr.getSecondFloor().currentScreen != Jmvd.SCREEN_WINDOW_FULLSCREEN) &&
                            (JmvdMgr.getSecondFloor() != null || JmvdMgr.getFirstFloor() == null || JmvdMgr.getFirstFloor().currentScreen != Jmvd.SCREEN_WINDOW_FULLSCREEN))
            ) {//全屏的判断
                releaseAllVideos();
            }
            showTitleAndTxt();
            if (video_currentstate_room != null) {
                video_currentstate_room.clear();
                video_currentstate_room = null;
            }
        } catch (Throwable e) {
            LogUtil.d("jmvd release err");
        }


    }

    /**
     * Detaches the old surface and forgets its saved texture before making a new one whose surface
     * events go to the media manager.
     */
    public void initTextureView() {
        removeTextureView();
        JMMediaManager.textureView = new JMTextureView(getContext());
        JMMediaManager.textureView.setSurfaceTextureListener(JMMediaManager.instance());
    }

    /**
     * If the surface still has a parent, every child of that parent is removed, not just the
     * surface, before it is added here centered and full size.
     */
    public void addTextureView() {
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                        Gravity.CENTER);
        if (JMMediaManager.textureView.getParent() != null) {
            ((ViewGroup) JMMediaManager.textureView.getParent()).removeAllViews();
        }
        textureViewContainer.addView(JMMediaManager.textureView, layoutParams);
    }

    public void removeTextureView() {
        JMMediaManager.savedSurfaceTexture = null;
        if (JMMediaManager.textureView != null && JMMediaManager.textureView.getParent() != null) {
            ((ViewGroup) JMMediaManager.textureView.getParent()).removeView(JMMediaManager.textureView);
        }
    }

    /**
     * Removes both overlay players and restores the window flags; unlike clearFloatScreen it
     * leaves orientation and the second floor untouched.
     */
    public void clearFullscreenLayout() {
        try {
            ViewGroup vp = (JMUtils.scanForActivity(getContext())).findViewById(Window.ID_ANDROID_CONTENT);
            View oldF = vp.findViewById(jm_fullscreen_id);
            View oldT = vp.findViewById(jm_tiny_id);
            if (oldF != null) {
                vp.removeView(oldF);
            }
            if (oldT != null) {
                vp.removeView(oldT);
            }
            showSupportActionBar(getContext());
        } catch (Throwable e) {

        }
    }

    /**
     * Restores orientation and window flags, removes the overlays and takes the shared surface out
     * of them, then clears the second floor; any failure is swallowed.
     */
    public void clearFloatScreen() {
        try {
            JMUtils.setRequestedOrientation(getContext(), NORMAL_ORIENTATION);
            showSupportActionBar(getContext());
            ViewGroup vp = (ViewGroup) (JMUtils.scanForActivity(getContext())).findViewById(Window.ID_ANDROID_CONTENT);
            final Jmvd oldF = vp.findViewById(jm_fullscreen_id);
            final Jmvd oldT = vp.findViewById(jm_tiny_id);
            if (oldF != null) {
                vp.removeView(oldF);
                if (oldF.textureViewContainer != null)
                    oldF.textureViewContainer.removeView(JMMediaManager.textureView);
            }
            if (oldT != null) {
                vp.removeView(oldT);
                if (oldT.textureViewContainer != null)
                    oldT.textureViewContainer.removeView(JMMediaManager.textureView);
            }
            JmvdMgr.setSecondFloor(null);
        } catch (Throwable e) {

        }

    }

    /**
     * Same as clearFloatScreen but resolves the activity from the given context instead of this
     * view's.
     */
    public void clearFloatScreen(Context context) {
        try {
            JMUtils.setRequestedOrientation(context, NORMAL_ORIENTATION);
            showSupportActionBar(context);
            ViewGroup vp = (ViewGroup) (JMUtils.scanForActivity(context)).findViewById(Window.ID_ANDROID_CONTENT);
            final Jmvd oldF = vp.findViewById(jm_fullscreen_id);
            final Jmvd oldT = vp.findViewById(jm_tiny_id);
            if (oldF != null) {
                vp.removeView(oldF);
                if (oldF.textureViewContainer != null)
                    oldF.textureViewContainer.removeView(JMMediaManager.textureView);
            }
            if (oldT != null) {
                vp.removeView(oldT);
                if (oldT.textureViewContainer != null)
                    oldT.textureViewContainer.removeView(JMMediaManager.textureView);
            }
            JmvdMgr.setSecondFloor(null);
        } catch (Throwable e) {

        }
    }


    /**
     * Applies a non-zero rotation and the video size from the media manager to the shared surface.
     */
    public void onVideoSizeChanged() {
        if (JMMediaManager.textureView != null) {
            if (videoRotation != 0) {
                JMMediaManager.textureView.setRotation(videoRotation);
            }
            JMMediaManager.textureView.setVideoSize(JMMediaManager.instance().currentVideoWidth, JMMediaManager.instance().currentVideoHeight);
        }
    }

    /**
     * Ticks at once and then every 1000 ms.
     */
    public void startProgressTimer() {
        cancelProgressTimer();
        UPDATE_PROGRESS_TIMER = new Timer();
        mProgressTimerTask = new ProgressTimerTask();
        UPDATE_PROGRESS_TIMER.schedule(mProgressTimerTask, 0, 1000);
    }

    public void cancelProgressTimer() {
        if (UPDATE_PROGRESS_TIMER != null) {
            UPDATE_PROGRESS_TIMER.cancel();
            UPDATE_PROGRESS_TIMER = null;
        }
        if (mProgressTimerTask != null) {
            mProgressTimerTask.cancel();
            mProgressTimerTask = null;
        }
    }

    /**
     * Runs on the timer thread and only in playing or pause; the UI work is posted to this view's
     * thread.
     */
    public class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
                Jmvd.this.post(new Runnable() {
                    @Override
                    public void run() {
                        long position = getCurrentPositionWhenPlaying();
                        long duration = getDuration();
                        int progress = (int) (position * 100 / (duration == 0 ? 1 : duration));
                        setProgressAndText(progress, position, duration);
                    }
                });
            }
        }
    }

    /**
     * A progress of 0 is not applied, and a drag in progress blocks it. A position of 0 is treated
     * as no sample, so the thumbnail, ring, countdown, close button and impression wait for real
     * playback. The count shows time left, such as 45 s for duration 60000 at position 15000.
     */
    public void setProgressAndText(int progress, long position, long duration) {
        if (!mTouchingProgressBar) {
            if (progress != 0) progressBar.setProgress(progress);
        }
        if (position != 0) {
            if (thumbImageView != null && thumbImageView.getVisibility() == VISIBLE) {
                thumbImageView.setVisibility(View.INVISIBLE);
            }
            if (loadingProgressBar != null && loadingProgressBar.getVisibility() == VISIBLE) {
                loadingProgressBar.setVisibility(INVISIBLE);
            }
            setCountDown(JMUtils.stringForTime(duration - position));


            if (mTimeClose != null && mCloseButton != null && !isRetry) {// 倒计时结束后显示关闭按钮
                try {
                    if (position > 0 && (position / 1000) >= 0) {

                        // Five seconds are counted down from the start: position 3200 shows 2, and
                        // position 6100 gives -1, which hides the count, shows the close button
                        // and fires onTimerEnd once, since the button is then visible.
                        int showtime = (int) (5 - (position / 1000));
                        // Past the countdown, the close button is shown and the timer end told once.
                        if (showtime >= 0) {
                            mTimeClose.setVisibility(VISIBLE);
                            mTimeClose.setText(showtime + "");
                        } else if (mCloseButton.getVisibility() != VISIBLE) {
                            mTimeClose.setVisibility(GONE);
                            mCloseButton.setVisibility(VISIBLE);
                            if (null != onVideoPlayed) {
                                onVideoPlayed.onTimerEnd();
                            }
                        }
                    }
                } catch (Throwable e) {
                    if (mTimeClose != null) {
                        mTimeClose.setVisibility(View.GONE);
                        if (null != onVideoPlayed) {
                            onVideoPlayed.onTimerEnd();
                        }

                    }
                    if (mCloseButton != null) {
                        mCloseButton.setVisibility(VISIBLE);
                    }
                }

            }

            try {
                // Whole seconds played; the impression needs at least 1 and fires once per
                // preparing cycle.
                final int sec = (int) position / 1000;
                // Once per play, at the first sample from second 1 on, which is later after a resume
                // from saved progress or a skipped sample.
                if (currentState == CURRENT_STATE_PLAYING && mAdEntity != null && sec >= 1 && !isImpSent) {// 播放到第 1 秒时上报曝光
                    isImpSent = true;
                    try {
                        if (mOnFeedVideoListener != null) {
                            if (mAdEntity.imp != null && !mAdEntity.imp.isEmpty()) {
                                mOnFeedVideoListener.onFeedVideoShow(true, mJMobFeedAd);

                            } else {
                                mOnFeedVideoListener.onFeedVideoShow(false, mJMobFeedAd);
                            }
                        }
                    } catch (Throwable e) {

                    }
                    new ReportRule.Builder().arrayList(mAdEntity.imp)  //当前事件对应的地址集合
                            .setIsfxy(mAdEntity.isfxy)
                            .sendTypeId(523)
                            .setRequestListener(new OnSendReportListener() {
                                @Override
                                public void onSuccess(String url) {
                                    mAdEntity.imp.remove(url);
                                    mAdEntity.imp.remove(url + "@@");

                                }
                            })
                            .build().sendReportTrack();

                }
            } catch (Throwable e) {
            }

        }
        // The total time is updated on every tick, even when position is 0.
        totalTimeTextView.setText(JMUtils.stringForTime(duration));
    }

    public void setFeedVideoAdListenner(OnFeedVideoListener onFeedVideoListener) {
        this.mOnFeedVideoListener = onFeedVideoListener;
    }

    /**
     * 0 is ignored so a zero report does not clear shown buffering.
     */
    public void setBufferProgress(int bufferProgress) {
        if (bufferProgress != 0) progressBar.setSecondaryProgress(bufferProgress);
    }

    public void resetProgressAndTime() {
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        setCountDown(JMUtils.stringForTime(0));
        totalTimeTextView.setText(JMUtils.stringForTime(0));
    }

    /**
     * Asks the media manager only in playing or pause; otherwise, or if the player throws
     * IllegalStateException, it returns 0.
     */
    public long getCurrentPositionWhenPlaying() {
        long position = 0;
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
            try {
                position = JMMediaManager.getCurrentPosition();
            } catch (IllegalStateException e) {
                return position;
            }
        }
        return position;
    }

    /**
     * Returns 0 when the media manager throws.
     */
    public long getDuration() {
        long duration = 0;
        try {
            duration = JMMediaManager.getDuration();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * During a user drag, shows the target time: 25 on a 60000 ms video shows 15000 ms.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            long duration = getDuration();
            long newposition = (duration * progress) / 100;
            setCountDown(JMUtils.stringForTime(newposition));
        }
    }

    /**
     * Stops ticks and tells every ancestor not to intercept, so a scrolling list does not steal
     * the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        cancelProgressTimer();
        ViewParent vpdown = getParent();
        while (vpdown != null) {
            vpdown.requestDisallowInterceptTouchEvent(true);
            vpdown = vpdown.getParent();
        }
    }

    /**
     * Re-enables ancestor interception and ticks, then seeks only in playing or pause: progress 25
     * of 60000 ms seeks to 15000 ms.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        onEvent(5);
        startProgressTimer();
        ViewParent vpup = getParent();
        while (vpup != null) {
            vpup.requestDisallowInterceptTouchEvent(false);
            vpup = vpup.getParent();
        }
        if (currentState != CURRENT_STATE_PLAYING &&
                currentState != CURRENT_STATE_PAUSE) return;

        long time = seekBar.getProgress() * getDuration() / 100;


        JMMediaManager.seekTo(time);
    }

    /**
     * Empty hooks that subclasses override to show prompts and gesture dialogs.
     */
    public void showWifiDialog() {
    }

    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition,
                                   String totalTime, long totalTimeDuration) {

    }

    public void dismissProgressDialog() {

    }

    public void showVolumeDialog(float deltaY, int volumePercent) {

    }

    public void dismissVolumeDialog() {

    }

    public void showBrightnessDialog(int brightnessPercent) {

    }

    public void dismissBrightnessDialog() {

    }

    /**
     * Needs a public constructor taking Context on the concrete subclass, and any failure is
     * swallowed. It creates the copy in the activity content view under a new static id, sets it
     * up for fullscreen with this player's state, app id and ad entity, and moves the shared
     * surface into it. It then registers the copy as second floor, rotates, sets this player back
     * to normal, starts the copy's timer (cancelling the shared one) and stamps the switch time.
     */
    public void startWindowFullscreen() {

        try {
            hideSupportActionBar(getContext());

            ViewGroup vp = (JMUtils.scanForActivity(getContext())).findViewById(Window.ID_ANDROID_CONTENT);
            final View oldF = vp.findViewById(jm_fullscreen_id);
            if (oldF != null) {
                vp.removeView(oldF);
            }
            textureViewContainer.removeView(JMMediaManager.textureView);
            // 通过子类的 Context 构造函数创建全屏播放器
            Jmvd fullscreenJmvd = this.getClass().getConstructor(Context.class).newInstance(getContext());
            jm_fullscreen_id = JMUtils.generateViewId();
            fullscreenJmvd.setId(jm_fullscreen_id);
            vp.addView(fullscreenJmvd, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            fullscreenJmvd.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            fullscreenJmvd.setUp(jmDataSource, SCREEN_WINDOW_FULLSCREEN);
            fullscreenJmvd.setState(currentState);
            fullscreenJmvd.appid = appid;
            fullscreenJmvd.mAdEntity = mAdEntity;
            fullscreenJmvd.addTextureView();
            JmvdMgr.setSecondFloor(fullscreenJmvd);
            JMUtils.setRequestedOrientation(getContext(), FULLSCREEN_ORIENTATION);
            onStateNormal("3");
            fullscreenJmvd.progressBar.setSecondaryProgress(progressBar.getSecondaryProgress());
            fullscreenJmvd.startProgressTimer();
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
        } catch (Throwable e) {

        }


    }


    /**
     * True only when this is the current player and its source holds the URL the media manager is
     * playing.
     */
    public boolean isCurrentPlay() {
        return isCurrentJMVD() && jmDataSource.containsTheUrl(JMMediaManager.getCurrentUrl());
    }

    public boolean isCurrentJMVD() {
        return JmvdMgr.getCurrentjmvd() != null
                && JmvdMgr.getCurrentjmvd() == this;
    }

    /**
     * The state must be read from the second floor before clearFloatScreen clears it; it is then
     * reapplied here and the shared surface is reattached.
     */
    public void playOnThisjmvd() {
        //1.清空全屏和小窗的jmvideoview
        currentState = JmvdMgr.getSecondFloor().currentState;
        clearFloatScreen();
        setState(currentState);
        addTextureView();
    }


    /**
     * Sent only for the current playing player with a non-empty source.
     */
    public void onEvent(int type) {
        if (JM_USER_EVENT != null && isCurrentPlay() && !jmDataSource.urlsMap.isEmpty()) {
            JM_USER_EVENT.onEvent(type, jmDataSource.getCurrentUrl(), currentScreen);
        }
    }

    /**
     * Stores the mode that isAD reads and refreshes the bars, which depend on the native type
     * rather than the mode.
     */
    public void setMode(int mode) {
        modeType = mode;
        showTitleAndTxt();
    }

    private boolean isAD() {
        return modeType == 1;
    }


    public void setFullScreenVideoAdListener(OnFullScreenVideoAdListener onFullScreenVideoAdListener) {
        this.mOnFullScreenVideoAdListener = onFullScreenVideoAdListener;
    }

    public OnFullScreenVideoAdListener getFullScreenVideoAdListener() {
        return mOnFullScreenVideoAdListener;
    }

    public void setCanReplace(boolean canReplace) {
        this.canReplace = canReplace;
    }

    public boolean canReplace() {
        return this.canReplace;
    }


    /**
     * The listener gets onTimerEnd from the close countdown and onVideoPlayCompleted from
     * onAutoCompletion.
     */
    public void setOnVideoPlayCompleted(OnVideoPlayed onVideoPlayed) {
        this.onVideoPlayed = onVideoPlayed;
    }

    public OnVideoPlayed getOnVideoPlayCompleted() {
        return this.onVideoPlayed;
    }

    public abstract void showControlView();//显示控制视图

    public abstract View getCloseButton();

    public abstract ClearListener getClearListener();
}
