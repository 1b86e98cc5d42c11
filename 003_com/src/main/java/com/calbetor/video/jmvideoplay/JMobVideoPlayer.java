/*
 * Implements a video player view for feed ads on top of Jmvd, and registers itself as an observer
 * of the shared AutoPlayManager. Attach, detach, window focus and window visibility callbacks add
 * the player to that manager or pause it and remove it. play() posts mRunnable, which uses
 * visibility, cover state and the current play state to start, resume, pause or release playback
 * through JMMediaManager. Each state callback calls a changeUiTo* method, which sets control
 * visibilities through setAllControlsVisiblity and often then calls updateStartImage. Touch and
 * seek handlers restart a static 2500 ms Timer whose task hides the controls on the UI thread.
 */
package com.calbetor.video.jmvideoplay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calbetor.activity.AdVideoActivity;
import com.calbetor.feed.FeedVideoFirstFrameManager;
import com.calbetor.feed.JMobFeedAd;
import com.calbetor.fullscreenvideo.ChangeModeListener;
import com.calbetor.listener.ClearListener;
import com.calbetor.listener.OnSendReportListener;
import com.calbetor.utils.LogUtil;
import com.calbetor.utils.viewcovered.ViewCoveredUtil;
import com.calbetor.video.jmvideoplay.AutoPlay.AutoPlayManager;
import com.calbetor.video.jmvideoplay.AutoPlay.AutoPlayObserver;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.parser.ParserTags;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.NetworkUtil;
import com.altavel.adsdk.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class JMobVideoPlayer extends Jmvd implements AutoPlayObserver {
   /**
    * Dismissed in onCompletion and in dissmissControlView whenever it is non-null.
    */
   public  PopupWindow clarityPopWindow;
    //控制显示UI
    protected DismissControlViewTimerTask mDismissControlViewTimerTask;
    /**
     * Static, so every player shares one Timer. Starting or cancelling the timer from any instance
     * also discards a hide that another instance had scheduled on it.
     */
    protected static Timer DISMISS_CONTROL_VIEW_TIMER;
    /**
     * Holds whatever setJMobVideoNativeModel stored and is returned by getJMobVideoNativeModel. It
     * does not affect getJMobVideoNativeType, which is fixed.
     */
    private JMobVideoNativeMode mode = JMobVideoNativeMode.VIDEO_MODEL_DEFAULT;
    private ChangeModeListener mChangeModeListener;
    private ClearListener mClearListener;
    /**
     * Only stored by setMute. It reaches JMMediaManager on the next startVideo call.
     */
    private boolean isMute;


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        try {
            super.onWindowFocusChanged(hasWindowFocus);
            // An ad flagged by isSetAutoPlay has its entity flag set before the check below, so
            // this same call already treats it as auto-play. The flag is only ever set to true
            // here, never cleared.
            if (mAdEntity != null && isSetAutoPlay()) {
                mAdEntity.isAutoPlay = true;
            }
            // Both the player-level isAutoPlay() and the entity flag must be true. Gaining focus
            // while isOnResume is set joins the manager; any other combination pauses and leaves
            // it.
            if (isAutoPlay() && mAdEntity.isAutoPlay) {
                if (hasWindowFocus && isOnResume) {
                    autoPlayStart();
                } else {
                    autoPlayPause();
                }
            }
        } catch (Throwable e) {
        }
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        try {
            super.onWindowVisibilityChanged(visibility);
            if (mAdEntity != null && isSetAutoPlay()) {
                mAdEntity.isAutoPlay = true;
            }
            // Unlike autoPlayStart, the visible branch does not call add(this). It only turns on
            // the manager's auto-play and triggers a pass.
            if (isAutoPlay() && mAdEntity.isAutoPlay) {
                if (visibility == VISIBLE && isOnResume) {
                    AutoPlayManager.getInstance().setAutoPlay(true);
                    AutoPlayManager.getInstance().autoPlay(true);
                } else {
                    autoPlayPause();
                }
            }
            // mParentView is recorded in onClick just before AdVideoActivity is launched. When
            // this window becomes visible in a parent other than that one, the player is moved
            // back into mParentView.
            if (canReplace()) {
                ViewGroup group = (ViewGroup) getParent();
                if (mParentView != null && group != null && mParentView != group) {
                    //先清空 再 add
                    group.removeAllViews();
                    group.removeView(this);
                    // The new MATCH_PARENT params replace the ones the previous parent assigned,
                    // so the player fills mParentView.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    setLayoutParams(params);
                    mParentView.addView(this);
                    // Only manual-play players restart here, and only when the recorded switch
                    // state is playing.
                    if (!isAutoPlay() && getmSwitchParentState() == CURRENT_STATE_PLAYING) {
                        startVideo();
                    }
                }
            }
            changeFullScreenButtonState();
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Auto-play players join the manager as soon as they are attached, without waiting for a
        // focus change.
        super.onAttachedToWindow();
        if(isAutoPlay()){
            autoPlayStart();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching always calls autoPlayPause, whether or not the player is in auto-play mode.
        super.onDetachedFromWindow();
        autoPlayPause();
    }



    /**
     * The player registers first, then the manager's auto-play is enabled and a pass is triggered,
     * so this observer is already in the manager when that pass runs.
     */
    private void autoPlayStart() {
        try {
            AutoPlayManager.getInstance().add(this);
            AutoPlayManager.getInstance().setAutoPlay(true);
            AutoPlayManager.getInstance().autoPlay(true);
        } catch (Throwable e) {
        }
    }

    /**
     * The manager is asked to pause this player while it is still registered, and only then is the
     * player removed. setAutoPlay(false) is sent to the singleton manager, not only to this
     * player.
     */
    private void autoPlayPause() {
        try {
            AutoPlayManager.getInstance().onVideoPause(this);
            AutoPlayManager.getInstance().remove(this);
            AutoPlayManager.getInstance().setAutoPlay(false);
        } catch (Throwable e) {
        }
    }

    /**
     * isRelease is ignored. The real decision happens in mRunnable, on the looper that mHandler
     * was bound to when the view was constructed.
     */
    @Override
    public void play(Boolean isRelease) {
        mHandler.post(mRunnable);
    }

    /**
     * The callback returns false, so messages fall through to default handling. The handler is
     * used only to post and cancel mRunnable.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Cancels an mRunnable that has been posted but not yet run, together with anything else
     * queued on mHandler. It does not pause the media itself.
     */
    @Override
    public void onVideoPause() {
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeMessages(0);
        }
    }

    @Override
    public JMobVideoPlayer getJMobVideoPlayer() {
        return this;
    }

    @Override
    public Boolean isShow() {
        // The normal screen always counts as shown, and the cover check is skipped.
        if (currentScreen == SCREEN_WINDOW_NORMAL) {
            return true;
        }
        return !ViewCoveredUtil.isViewCovered(this, true, checkTopView);
    }

    @Override
    public int getPlayState() {
        return currentState;
    }

    /**
     * Returns the height in pixels of the part of the player that is on screen. The result is 0
     * when the rect's top or bottom is exactly 0. For example, a rect with top 0 and bottom 300
     * returns 0 even though 300 px are showing.
     */
    @Override
    public int getShowHight() {
        Rect rect = new Rect();
        this.getGlobalVisibleRect(rect);
        if (rect.top == 0 || rect.bottom == 0) {
            return 0;
        }
        return rect.height();
    }

    /**
     * Unlike isShow, this check has no exception for the normal screen.
     */
    protected boolean isCover() {
        return ViewCoveredUtil.isViewCovered(this, true, checkTopView);
    }

    /**
     * Sets the flag that isShow and isCover pass to ViewCoveredUtil.
     */
    public void checkTopView(boolean checkTopView) {
        this.checkTopView = checkTopView;
    }


    /**
     * Posted by play(). Nothing happens when the view is visible, uncovered and auto-completed. The
     * normal state starts from scratch only when isCurrentPlay() is false. The preparing and pause
     * states resume the shared media manager, and if resuming throws they fall back to a full
     * startVideo.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // A visible, uncovered player that is already playing matches neither inner branch
            // below and keeps playing unchanged.
            if (getVisibility() == VISIBLE && !isCover() && currentState != CURRENT_STATE_AUTO_COMPLETE) {
                if (currentState == CURRENT_STATE_NORMAL && !isCurrentPlay()) {
                    // Other videos are released first, and then this one starts from scratch.
                    releaseAllVideos();
                    onEvent(2);
                    startVideo();
                } else if (currentState == CURRENT_STATE_PREPARING || currentState == CURRENT_STATE_PAUSE) {
                    try {
                        JMMediaManager.start();
                        onEvent(4);
                        JMobVideoPlayer.this.onStatePlaying();
                    } catch (Throwable e) {
                        onEvent(2);
                        startVideo();
                    }
                }
            } else if (isCover()) {
                //被遮挡时暂停播放（屏幕模式 0、2 除外）
                if (JMobVideoPlayer.this.currentState == CURRENT_STATE_PLAYING && currentScreen != SCREEN_WINDOW_NORMAL && currentScreen != SCREEN_WINDOW_FULLSCREEN) {
                    onEvent(3);
                    JMMediaManager.pause();
                    onStatePause();
                }
                //被遮挡但处于屏幕模式 0、2 时恢复播放
                if (JMobVideoPlayer.this.currentState == CURRENT_STATE_PAUSE && (currentScreen == SCREEN_WINDOW_NORMAL||currentScreen == SCREEN_WINDOW_FULLSCREEN)) {
                    try {
                        JMMediaManager.start();
                        onEvent(4);
                        JMobVideoPlayer.this.onStatePlaying();
                    } catch (Throwable e) {
                        onEvent(2);
                        startVideo();
                    }

                }
                // The auto-complete state is reset and released only on this covered path,
                // because the first branch excludes it.
                if (JMobVideoPlayer.this.currentState == CURRENT_STATE_AUTO_COMPLETE) {
                    onStateNormal("6");
                    releaseAllVideos();
                }
            }
        }
    };


    public JMobVideoPlayer(Context context) {
        super(context);
    }

    public JMobVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Always reports VIDEO_TYPE_COVER, whatever mode has been set.
     */
    @Override
    public JMobVideoNativeMode getJMobVideoNativeType() {
        return JMobVideoNativeMode.VIDEO_TYPE_COVER;
    }

    public void setJMobVideoNativeModel(JMobVideoNativeMode mode) {
        this.mode = mode;
    }

    @Override
    public JMobVideoNativeMode getJMobVideoNativeModel() {
        return mode;
    }

    @Override
    public boolean isMute() {
        return isMute;
    }

    @Override
    public void showHFullScreenVideo() {
        try {
            // Rebuilds the top bar as a logo on the left with a skip label and a round countdown
            // on the right, then removes the start and fullscreen buttons from the cover. Both new
            // text views start GONE. Failures, such as a null mAdEntity, are caught and logged.
            if (null != mCoverContainer) {
                setShouSound(true);
                if (null != mTopRoom) {
                    mTopRoom.removeAllViews();

                        // The logo is 66 dp wide and the height is that pixel width divided by 2.5
                        // and truncated. For example, if dip2px returns 132, the logo is 132 by 52
                        // px. The margins are raw pixels, not dp.
                        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(JMUtils.dip2px(getContext(), 66.0F), (int)(JMUtils.dip2px(getContext(), 66.0F) / 2.5));
                        logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        logoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        logoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        logoLayoutParams.setMargins(18, 10, 18, 10);
                        mTopRoom.addView(mCoverLogo, logoLayoutParams);
                    // Button sizes outside 25..36 dp are reset to 25. For example, 40 becomes 25,
                    // and 30 is kept.
                    if(mAdEntity.btnsz<25||mAdEntity.btnsz>36){
                        mAdEntity.btnsz = 25;
                    }
                    mCloseButton = new TextView(getContext());
                    mCloseButton.setText("跳 过");
                    mCloseButton.setPadding(20,10,20,10);
                    mCloseButton.setVisibility(GONE);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(0x33000000); // 背景颜色
                    gd.setShape(GradientDrawable.RECTANGLE);
                    gd.setCornerRadius(15);
                    mCloseButton.setBackground(gd);
                    RelativeLayout.LayoutParams jumpLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    jumpLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    jumpLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    jumpLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    jumpLayoutParams.setMargins(0, 20, 20, 0);
                    mTopRoom.addView(mCloseButton, jumpLayoutParams);
                    // Converts btnsz from dp to pixels. For example, 25 dp at density 3.0 gives
                    // 75.0, cast to 75 px, used for both width and height of the countdown circle.
                    int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,mAdEntity.btnsz, getContext().getResources().getDisplayMetrics());
                    RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(size, size);
                    closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    closeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    closeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    closeLayoutParams.setMargins(0, 18, 18, 0);
                    mTimeClose = new TextView(getContext());
                    mTimeClose.setText("5");
                    mTimeClose.setTextSize(16f);
                    mTimeClose.setTextColor(Color.WHITE);
                    mTimeClose.setVisibility(GONE);
                    GradientDrawable gd2 = new GradientDrawable();
                    gd2.setColor(0x33000000); // 背景颜色
                    gd2.setShape(GradientDrawable.OVAL);
                    mTimeClose.setBackground(gd2);
                    mTimeClose.setGravity(Gravity.CENTER);
                    mTopRoom.addView(mTimeClose, closeLayoutParams);

                }
                // Without these two buttons the cover only shows the top bar and video, so taps
                // cannot start or toggle fullscreen from it.
                mCoverContainer.removeView(startButton);
                mCoverContainer.removeView(fullscreenButton);
            }
        } catch (Throwable e) {
            LogUtil.e(e.toString());
        }
    }

    @Override
    public View getCloseButton() {
        return mCloseButton;
    }

    @Override
    public void setChangeModeListener(ChangeModeListener mListener) {
        this.mChangeModeListener = mListener;
    }

    public void setClearListener(ClearListener mClearListener) {
        this.mClearListener = mClearListener;
    }

    @Override
    public ClearListener getClearListener() {
        return mClearListener;
    }

    @Override
    public void showVFullScreenVideo() {
        // The vertical layout reuses the horizontal one unchanged.
        showHFullScreenVideo();
    }

    @Override
    public void init(Context context) {
        // After super.init builds the views, thumbnail and retry taps are routed to this class's
        // onClick.
        super.init(context);
        thumbImageView.setOnClickListener(this);
        mRetryBtn.setOnClickListener(this);
    }


    @Override
    public void startVideo() {
        super.startVideo();
        // The mute flag is applied after super.startVideo, so each start uses the value setMute
        // last stored.
        JMMediaManager.instance().setMute(isMute);
        // Updates the start icon once super.startVideo has returned.
        changeIconStart();
    }


    @Override
    public void startNow(final JMDataSource jmDataSource) {
        super.startNow(jmDataSource);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void setUp(JMDataSource jmDataSource, int screen) {
        super.setUp(jmDataSource, screen);
        // A tiny window hides all seven controls right after setup.
        if (currentScreen == SCREEN_WINDOW_TINY) {
            setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
                    View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
        }
        // This is a one-shot flag, cleared before use so the back press runs only once.
        if (tmp_test_back) {
            tmp_test_back = false;
            JmvdMgr.setFirstFloor(this);
            JMobVideoPlayer.this.backPress();

        }
    }

    public void setAdEntity(AdEntity adEntity, JMobFeedAd jMobFeedAd, int screen) {
        this.mAdEntity = adEntity;
        // Passing null keeps the previously stored feed ad.
        if (null != jMobFeedAd) {
            this.mJMobFeedAd = jMobFeedAd;
        }
        // Goes through the String overload below, which may start loading the first frame before
        // the base setup.
        setUp(adEntity.vurl, screen);
        showLogo(true);
    }


    @Override
    protected void setUp(String url, int screen) {
        try {
            // The first frame is fetched only on Wi-Fi and only for a non-empty URL. On mobile
            // data the thumbnail keeps whatever image it already had.
            if (!Utils.stringIsEmpty(url) && NetworkUtil.getInstance(getContext()).isWifiConnected()) {
                //如果是wifi 在获取封面图时将其下载下来
                FeedVideoFirstFrameManager.getInstance().showThumbByUrl(url, new FeedVideoFirstFrameManager.OnLoadVideoImageListener() {
                    @Override
                    public void onLoadImage(Bitmap firstFrame) {
                        if (thumbImageView != null && firstFrame != null) {
                            thumbImageView.setImageBitmap(firstFrame);
                        }
                        if (null != firstFrame && null != mChangeModeListener) {
                            // Reports the frame's pixel size. For example, a 1280x720 frame calls
                            // change(1280, 720).
                            mChangeModeListener.change(firstFrame.getWidth(), firstFrame.getHeight());
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // Because the thumbnail work is inside its own catch, super.setUp below still runs
            // when that lookup throws.
            LogUtil.e(e.toString());
        }
        super.setUp(url, screen);
    }



    public void changeStartButtonSize(int size) {
        // Both layout params objects are edited in place to a square of size pixels.
        // setLayoutParams and requestLayout are not called here.
        ViewGroup.LayoutParams lp = startButton.getLayoutParams();
        lp.height = size;
        lp.width = size;
        lp = loadingProgressBar.getLayoutParams();
        lp.height = size;
        lp.width = size;
    }


    @Override
    public void onStateNormal(String from) {
        // Each state override lets the base class change state first and then redraws the controls
        // for the new state.
        super.onStateNormal(from);
        changeUiToNormal();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        changeUiToPreparing();
    }


    @Override
    public void changeUrl(int currentUrlMapIndex, long seekToInAdvance) {
        super.changeUrl(currentUrlMapIndex, seekToInAdvance);
        // While the URL switches, the loading spinner replaces the start button.
        loadingProgressBar.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void changeUrl(JMDataSource jmDataSource, long seekToInAdvance) {
        super.changeUrl(jmDataSource, seekToInAdvance);
        loadingProgressBar.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        changeUiToPlayingClear();
    }

    @Override
    public void onStatePause() {
        // The hide timer is cancelled so the pause controls stay on screen.
        super.onStatePause();
        changeUiToPauseShow();
        cancelDismissControlViewTimer();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        changeUiToError();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        // The timer is cancelled here too, so a pending hide cannot act on the completion screen.
        changeUiToComplete();
        cancelDismissControlViewTimer();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        // On the video surface, a tap that ends restarts the 2500 ms hide timer. The UI is toggled
        // only when the gesture was neither a seek swipe nor a volume swipe.
        if (id == textureViewContainer.getId()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    if (!mChangePosition && !mChangeVolume) {
                        onEvent(102);
                        onClickUiToggle();
                    }
                    break;
            }
        } else if (id == progressBar.getId()) {
            // On the progress bar, pressing down stops the hide timer during a drag, and lifting
            // up starts it again.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelDismissControlViewTimer();
                    break;
                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    break;
            }
        }
        // The base handler always runs last, and its result is returned.
        return super.onTouch(v, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == thumbImageView.getId()) {
            // An empty URL map or a null current URL stops the click with a toast before any state
            // checks.
            if (jmDataSource.urlsMap.isEmpty() || jmDataSource.getCurrentUrl() == null) {
                Toast.makeText(getContext(), "播放地址无效", Toast.LENGTH_SHORT).show();
                return;
            }

            if (currentState == CURRENT_STATE_AUTO_COMPLETE) {
                //播放结束且显示重试按钮时，点击跳转到视频详情页
                if (thumbImageView.getVisibility() == VISIBLE && mRetryBtn.getVisibility()==VISIBLE) {
                    try {
                        if (null != mAdEntity && mAdEntity.isjump&&currentScreen == SCREEN_WINDOW_LIST) {
                            // Records the current parent so onWindowVisibilityChanged can move the
                            // player back after the activity.
                            mParentView = (ViewGroup) getParent();
                            JmvdMgr.setFirstFloor(this);
                            Intent intent = new Intent(getContext(), AdVideoActivity.class);
                            intent.putExtra(ParserTags.adentity, mAdEntity);
                            // Needed because getContext() may not be an Activity, and starting an
                            // activity from a non-Activity context requires a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The state saved here is AUTO_COMPLETE. The restart in
                            // onWindowVisibilityChanged needs PLAYING, so returning from this path
                            // does not restart the video.
                            mSwitchParentState = currentState;
                            getContext().startActivity(intent);
                            new ReportRule.Builder()
                                    .arrayList(mAdEntity.fvt)
                                    .sendTypeId(534)
                                    .clickXY(mDownX, mDownY, mUpX, mUpY)
                                    .setIsfxy(mAdEntity.isfxy)
                                    .setRequestListener(new OnSendReportListener() {
                                        @Override
                                        public void onSuccess(String url) {
                                            // A tracking URL that reported successfully is
                                            // removed, both plain and with the @@ suffix, so later
                                            // clicks do not send it again.
                                            mAdEntity.fvt.remove(url);
                                            mAdEntity.fvt.remove(url + "@@");
                                        }
                                    })
                                    .build().sendReportTrack();
                        }
                    } catch (Throwable e) {
                        LogUtil.e(e.toString());
                    }
                    return;
                }
            }
        } else if (i == textureViewContainer.getId()) {
            startDismissControlViewTimer();
        } else if (i == mRetryBtn.getId()) {
            // Set before the URL check, so it stays true even when the retry is rejected.
            isRetry = true;
            if (jmDataSource.urlsMap.isEmpty() || jmDataSource.getCurrentUrl() == null) {
                Toast.makeText(getContext(), "播放地址无效", Toast.LENGTH_SHORT).show();
                return;
            }
            // Remote URLs on a non-Wi-Fi network show the dialog first, unless it has already been
            // accepted. For example, an http URL on mobile data before the first acceptance opens
            // the dialog and returns. A path starting with file or / skips the check.
            if (!jmDataSource.getCurrentUrl().toString().startsWith("file") && !
                    jmDataSource.getCurrentUrl().toString().startsWith("/") &&
                    !JMUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                showWifiDialog();
                return;
            }
            if (mRetryBtn != null && mRetryBtn.getVisibility() == VISIBLE) {
                mRetryBtn.setVisibility(GONE);
            }
            if (replayTextView != null && replayTextView.getVisibility() == VISIBLE) {
                replayTextView.setVisibility(GONE);
            }
            // Rebuilds the surface and hands the source to the media manager before entering the
            // preparing state.
            initTextureView();
            addTextureView();
            JMMediaManager.setDataSource(jmDataSource);
            onStatePreparing();
            onEvent(1);
        }
    }


    @Override
    public void showWifiDialog() {
        super.showWifiDialog();
       try{
           AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
           builder.setMessage("您当前正在使用移动网络，继续播放将消耗流量");
           // Accepting starts playback and sets WIFI_TIP_DIALOG_SHOWED, so later retries skip the
           // dialog.
           builder.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
                   onEvent(103);
                   startVideo();
                   WIFI_TIP_DIALOG_SHOWED = true;
               }
           }).setNegativeButton("停止播放", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
                   clearFloatScreen();
               }
           }).setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialog) {
                   dialog.dismiss();
               }
           }).create().show();
       }catch (Throwable e){
           LogUtil.e(e.toString());
       }

    }



    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        // Keeps the controls on screen while the user drags the seek bar.
        cancelDismissControlViewTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        // After a seek while playing the controls hide at once. In other states the 2500 ms timer
        // is restarted.
        if (currentState == CURRENT_STATE_PLAYING) {
            dissmissControlView();
        } else {
            startDismissControlViewTimer();
        }
    }

    public void onClickUiToggle() {
        // Taps in states other than preparing, playing or pause, such as normal, error or
        // complete, change nothing here.
        if (currentState == CURRENT_STATE_PREPARING) {
            changeUiToPreparing();
        } else if (currentState == CURRENT_STATE_PLAYING) {
            // While playing, a tap on the list screen changes nothing.
            if (currentScreen == SCREEN_WINDOW_LIST) {
            } else {
                changeUiToPlayingShow();
            }
        } else if (currentState == CURRENT_STATE_PAUSE) {
            // A pause tap redraws the controls only when they are hidden, so a second tap leaves
            // them as they are.
            if (bottomContainer.getVisibility() != View.VISIBLE) {
                changeUiToPauseShow();
            }
        }
    }

    public void onCLickUiToggleToClear() {
        // Called when a progress, volume or brightness dialog opens. It clears the controls only
        // if the bottom container is showing, and the pause branch does nothing.
        if (currentState == CURRENT_STATE_PREPARING) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPreparing();
            }
        } else if (currentState == CURRENT_STATE_PLAYING) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPlayingClear();
            }
        } else if (currentState == CURRENT_STATE_PAUSE) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
            }
        } else if (currentState == CURRENT_STATE_AUTO_COMPLETE) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToComplete();
            }
        }
    }

    @Override
    public void setProgressAndText(int progress, long position, long duration) {
        super.setProgressAndText(progress, position, duration);
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
    }

    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
    }

    public void changeUiToNormal() {
        // The arguments are top, bottom, start, loading, thumbnail, bottom progress and retry.
        // Normal, list and fullscreen screens get the same values, and a tiny window is left
        // unchanged.
        switch (currentScreen) {
            case SCREEN_WINDOW_NORMAL:
            case SCREEN_WINDOW_LIST:
                setAllControlsVisiblity(View.VISIBLE, View.INVISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
            case SCREEN_WINDOW_FULLSCREEN:
                setAllControlsVisiblity(View.VISIBLE, View.INVISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
        }
    }

    public void changeUiToPreparing() {
        // Shows the loading spinner and hides the start button on every screen except tiny.
        switch (currentScreen) {
            case SCREEN_WINDOW_NORMAL:
            case SCREEN_WINDOW_LIST:
            case SCREEN_WINDOW_FULLSCREEN:
                setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
                        View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
        }
    }

    public void changeUiToPlayingShow() {
        // The normal screen is not handled, so a tap there while playing does not show the
        // controls.
        switch (currentScreen) {
            case SCREEN_WINDOW_LIST:
            case SCREEN_WINDOW_FULLSCREEN:
                setAllControlsVisiblity(View.VISIBLE, View.VISIBLE, View.GONE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);

                updateStartImage();
                break;
        }
    }

    public void changeUiToPlayingClear() {
        switch (currentScreen) {
            case SCREEN_WINDOW_NORMAL:
            case SCREEN_WINDOW_LIST:
            case SCREEN_WINDOW_FULLSCREEN:
                // The thumbnail argument is INVISIBLE, but setAllControlsVisiblity changes the
                // thumbnail only when it is already invisible, so a visible thumbnail stays
                // visible.
                setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                break;
        }
    }

    public void changeUiToPauseShow() {
        switch (currentScreen) {
            case SCREEN_WINDOW_NORMAL:
            case SCREEN_WINDOW_LIST:
            case SCREEN_WINDOW_FULLSCREEN:
                setAllControlsVisiblity(View.VISIBLE, View.VISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                updateStartImage();
                break;
        }
    }

    public void changeUiToPauseClear() {
        switch (currentScreen) {
            case SCREEN_WINDOW_NORMAL:
                  // On the normal screen, only manual-play players change their controls here.
                  if(!isAutoPlay()){
                      setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.VISIBLE,
                              View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                  }
                break;
            case SCREEN_WINDOW_LIST:
            case SCREEN_WINDOW_FULLSCREEN:
                setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                break;
        }
    }

    public void changeUiToComplete() {
        switch (currentScreen) {
            case SCREEN_WINDOW_NORMAL:
            case SCREEN_WINDOW_LIST:
            case SCREEN_WINDOW_FULLSCREEN:
                setAllControlsVisiblity(View.VISIBLE, View.INVISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
                // This must come after setAllControlsVisiblity, which hides the retry button. In
                // the auto-complete state, updateStartImage shows it again.
                updateStartImage();
                break;
        }
    }

    public void changeUiToError() {
        // Both screen groups show the retry argument as VISIBLE. Only the fullscreen group also
        // passes a visible top container.
        switch (currentScreen) {
            case SCREEN_WINDOW_NORMAL:
            case SCREEN_WINDOW_LIST:
                setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
                updateStartImage();
                break;

            case SCREEN_WINDOW_FULLSCREEN:
                setAllControlsVisiblity(View.VISIBLE, View.INVISIBLE, View.VISIBLE,
                        View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
                updateStartImage();
                break;
        }
    }

    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int thumbImg, int bottomPro, int retryLayout) {
        // The start button always takes the passed value.
        startButton.setVisibility(startBtn);
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(loadingPro);
        }
        if (thumbImageView != null) {
            // The thumbnail changes only when it is currently INVISIBLE. A VISIBLE or GONE
            // thumbnail keeps its state whatever value is passed.
            if (thumbImageView.getVisibility() == View.INVISIBLE) {
                thumbImageView.setVisibility(thumbImg);
            }
        }
        // A visible retry button is always hidden here. Callers that need it shown in the
        // auto-complete state must call updateStartImage afterwards.
        if (mRetryBtn != null&&mRetryBtn.getVisibility() == VISIBLE) {
            mRetryBtn.setVisibility(GONE);
        }
    }

    /**
     * 切换控制播放的图标
     */
    public void updateStartImage() {
        // While playing the start button shows its play icon on every screen except the list. In
        // the auto-complete state the button is GONE, and the replay text and retry button are
        // shown.
        if (currentState == CURRENT_STATE_PLAYING && currentScreen != SCREEN_WINDOW_LIST) {
            startButton.setVisibility(VISIBLE);
            startButton.play();
            replayTextView.setVisibility(INVISIBLE);
        } else if (currentState == CURRENT_STATE_ERROR) {
            startButton.setVisibility(INVISIBLE);
            replayTextView.setVisibility(INVISIBLE);
        } else if (currentState == CURRENT_STATE_AUTO_COMPLETE) {
            startButton.pause();
            startButton.setVisibility(GONE);
            replayTextView.setVisibility(VISIBLE);
            mRetryBtn.setVisibility(VISIBLE);
        } else {
            startButton.pause();
            replayTextView.setVisibility(INVISIBLE);
        }
    }


    @Override
    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        // A seek swipe clears the visible controls so they do not cover the progress dialog. The
        // volume and brightness dialogs do the same.
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
        onCLickUiToggleToClear();
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    @Override
    public void showVolumeDialog(float deltaY, int volumePercent) {
        super.showVolumeDialog(deltaY, volumePercent);
        onCLickUiToggleToClear();
    }

    @Override
    public void dismissVolumeDialog() {
        super.dismissVolumeDialog();
    }

    @Override
    public void showBrightnessDialog(int brightnessPercent) {
        super.showBrightnessDialog(brightnessPercent);
        onCLickUiToggleToClear();
    }

    @Override
    public void dismissBrightnessDialog() {
        super.dismissBrightnessDialog();
    }

    @Override
    public void showControlView() {

    }

    public void startDismissControlViewTimer() {
        // The previous Timer is cancelled and replaced, because java.util.Timer throws
        // IllegalStateException when a cancelled Timer is asked to schedule a task. The hide runs
        // once, 2500 ms later.
        cancelDismissControlViewTimer();
        DISMISS_CONTROL_VIEW_TIMER = new Timer();
        mDismissControlViewTimerTask = new DismissControlViewTimerTask();
        DISMISS_CONTROL_VIEW_TIMER.schedule(mDismissControlViewTimerTask, 2500);
    }

    public void cancelDismissControlViewTimer() {
        // Cancels both the shared Timer and this instance's task. The static field keeps pointing
        // to the cancelled Timer until the next start replaces it.
        if (DISMISS_CONTROL_VIEW_TIMER != null) {
            DISMISS_CONTROL_VIEW_TIMER.cancel();
        }
        if (mDismissControlViewTimerTask != null) {
            mDismissControlViewTimerTask.cancel();
        }

    }


    @Override
    public void onAutoCompletion() {
        // Cancels any pending hide once playback ends.
        super.onAutoCompletion();
        cancelDismissControlViewTimer();
    }

    @Override
    public void onCompletion() {
        // Also closes the clarity popup, if one is set, when playback completes.
        super.onCompletion();
        cancelDismissControlViewTimer();
        if (clarityPopWindow != null) {
            clarityPopWindow.dismiss();
        }
    }

    public ImageView getThumbImageView() {
        return thumbImageView;
    }

    /**
     * Runs on the Timer's own thread, which is why dissmissControlView posts its view changes to
     * the UI thread.
     */
    public class DismissControlViewTimerTask extends TimerTask {

        @Override
        public void run() {
            dissmissControlView();
        }
    }

    /**
     * This is called from the Timer's background thread, so the view changes are posted to the UI
     * thread. The normal, error and auto-complete states are left untouched. In the pause state the
     * start button stays visible; in every other state it is hidden.
     */
    public void dissmissControlView() {
        if (currentState != CURRENT_STATE_NORMAL
                && currentState != CURRENT_STATE_ERROR
                && currentState != CURRENT_STATE_AUTO_COMPLETE) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The state is read again inside the posted runnable, so a pause that happens
                    // after posting still leaves the start button visible.
                    if (currentState != CURRENT_STATE_PAUSE) startButton.setVisibility(View.INVISIBLE);
                    else startButton.setVisibility(VISIBLE);
                    if (clarityPopWindow != null) {
                        clarityPopWindow.dismiss();
                    }
                    if (currentScreen != SCREEN_WINDOW_TINY) {
                    }
                }
            });
        }
    }


    public void setMute(boolean mute) {
        // Stored only. A video that is already playing keeps its current mute state until
        // startVideo runs again.
        isMute = mute;
    }

}
