/*
 * Requests a full-screen video ad, caches its video and icon, and starts a player activity to show
 * it. loadFullScreenVideoAd checks the slot and the rules, then load() queues a JSON request whose
 * reply comes back through onResult or onError. When the rule check adopts the ad, onResult
 * updates stored counters, deletes expired cached videos, keeps the entity in ad, and starts the
 * video download on a one-thread pool along with an icon preload. The download result sets
 * isVideoReady and is posted to mHandler, which clears the request state and tells the listener.
 * adViewState refuses a second load while one is running, and showFullScreenVideoAd reads the ad
 * that an adopted reply stored.
 */
package com.calbetor.fullscreenvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.calbetor.activity.AdLandScapeVideoActivity;
import com.calbetor.activity.AdVideoActivity;
import com.calbetor.builder.AdSlot;
import com.calbetor.listener.ClearListener;
import com.calbetor.listener.OnFullScreenVideoAdListener;
import com.calbetor.utils.LogUtil;
import com.calbetor.video.jmvideoplay.JMMediaManager;
import com.calbetor.video.jmvideoplay.JMUtils;
import com.calbetor.video.jmvideoplay.JMobVideoPlayer;
import com.calbetor.video.jmvideoplay.JmvdMgr;
import com.altavel.adsdk.AdManager;
import com.altavel.adsdk.Constants;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.imagecache.AsyncImageLoader;
import com.altavel.adsdk.info.AppInfo;
import com.altavel.adsdk.info.DeviceInfo;
import com.altavel.adsdk.info.GeoInfo;
import com.altavel.adsdk.net.ErrorCode;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.net.AltavelAdAPI;
import com.altavel.adsdk.parser.AdParser;
import com.altavel.adsdk.parser.ParserTags;
import com.altavel.adsdk.report.RuleCheckCallBack;
import com.altavel.adsdk.utils.DownLoadUtil;
import com.altavel.adsdk.utils.MD5Util;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.ScreenUtil;
import com.altavel.adsdk.utils.Utils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Registered as the result listener of the queued HTTP task, so the network layer calls back into
 * onResult or onError.
 */
public class LoadFullScreenVideo implements TaskEntity.OnResultListener {

    /**
     * Entity of the last adopted reply, assigned only in adopt(); it stays null until then and is
     * read by the download, the icon preload and showFullScreenVideoAd.
     */
    private AdEntity ad;

    private JMobVideoPlayer mJMobVideoPlayer;

    private Context mContext;

    private String slotid;

    private String mAppId;

    /**
     * Sent as adw and adh and overwritten only by positive slot values, so they stay zero or keep
     * the last positive size.
     */
    private int mWidth;

    private int mHeight;

    /**
     * Set only when a request is allowed to go out, which is why most callbacks check it for null
     * first.
     */
    private PreferencesHelper ph;

    /**
     * One worker thread, so video downloads run one after another.
     */
    private ThreadPoolExecutor mThreadPool;

    private OnFullScreenVideoAdListener listener;

    /**
     * Set true only by a successful download; cleared when the ad is shown and when the player
     * calls CanClear.
     */
    private boolean isVideoReady = false;

    final int Default_State = 0;

    /**
     * Holds Request_State from the start of load() until a result, an error or a finished download
     * resets it to Default_State.
     */
    protected int adViewState = Default_State;

    final int Request_State = 1;

    private boolean mMute;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.MSG_LOAD_FINISH:
                    // The state is reset before the listener is called, so the callback can start
                    // a new load.
                    adViewState = Default_State;
                    if (listener != null) {
                        listener.onFullScreenVideoAdReady();
                    }
                    break;
                case Constants.MSG_LOAD_ERROR:
                    adViewState = Default_State;
                    if (listener != null) {
                        listener.onFullScreenVideoAdFail("缓存失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 功能定于广告的请求.
     */
    public void loadFullScreenVideoAd(AdSlot adSlot, OnFullScreenVideoAdListener adListener) {
        try {
            if (adListener == null) {
                Log.w(getClass().getName(), "adListener is null.");
                return;
            }
            this.listener = adListener;
            // The listener has already been replaced at this point, so the new listener gets this
            // failure and also the later results of the request that is still running.
            if (adViewState == Request_State) {
                Log.d(getClass().getName(), "loading video");
                if (listener != null) {
                    listener.onFullScreenVideoAdFail("loading video");
                }
                return;
            }
            // Checks run in order (null slot, empty app id, null context) and report at most one
            // failure, then control falls through to the pool creation.
            if (adSlot == null) {
                if (listener != null) {
                    listener.onFullScreenVideoAdFail("adSlot is null.");
                }

            } else if (Utils.stringIsEmpty(adSlot.getAppId())) {
                if (listener != null) {
                    listener.onFullScreenVideoAdFail(ErrorCode.APPID_ERRO.getMessage());
                }
            } else if (adSlot.getContext() == null) {
                if (listener != null) {
                    listener.onFullScreenVideoAdFail("context is null.");
                }
            } else {
                // The slot id is fixed whatever the slot holds; it keys the rule checks and the
                // stored counters.
                slotid = "cvideo";
                mContext = adSlot.getContext();
                mAppId = adSlot.getAppId();
                mMute = adSlot.getMute();
                // A non-empty string from configRight counts as a failure and is also the message,
                // so configRight is called a second time to fetch it.
                if (!Utils.stringIsEmpty(RuleManage.getInstance().configRight(mContext, mAppId))) {
                    if (listener != null) {
                        listener.onFullScreenVideoAdFail(
                                RuleManage.getInstance().configRight(mContext, mAppId));
                    }
                    return;
                }

                // Example: a slot width of 0 leaves mWidth at its old value, which is 0 on the
                // first call.
                if (adSlot.getAdImageWidth() > 0) {
                    mWidth = adSlot.getAdImageWidth();
                }
                if (adSlot.getAdImageHeight() > 0) {
                    mHeight = adSlot.getAdImageHeight();
                }
                if (!RuleManage.getInstance().isSend(mContext, slotid, mAppId)) {
                    if (listener != null) {
                        listener.onFullScreenVideoAdFail(
                                ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                    }
                } else {
                    AdManager.getInstance().initAdManager(mContext, mAppId);
                    ph = PreferencesHelper.getInstance(mContext);
                    load();
                }

            }

            // The pool is created after load() has queued its request, and it must exist by the
            // time an adopted reply calls downLoadVideo.
            if (mThreadPool == null) {
                mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
            }

        } catch (Throwable t) {
            if (listener != null) {
                listener.onFullScreenVideoAdFail(t.getMessage());
            }
        }
    }

    public boolean isFullScreenVideoReady() {

        return isVideoReady;
    }

    private void load() {
        try {
            // 1.释放
            try {
                // Failures while releasing the earlier player are ignored so they cannot block the
                // new request.
                JMMediaManager.instance().releaseMediaPlayer();
                JmvdMgr.clearFullScreenVideo();
            } catch (Throwable t) {
            }
            // Marks a request as running before the send check runs again inside load().
            adViewState = Request_State;
            // 2.判断是否可以发送请求
            if (!RuleManage.getInstance().isSend(mContext, slotid, mAppId)) {
                // 3.不能拉取广告的条件
                if (listener != null) {
                    this.listener.onFullScreenVideoAdFail(
                            ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                }

                LogUtil.d(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                return;
            }

            // 配置参数并执行网络请求加载广告数据
            JSONObject jo = new JSONObject();
            jo.put("appid", mAppId);
            jo.put("slotid", slotid);
            jo.put("vsdk", Constants.V_SDK);
            jo.put("adt", 1);
            jo.put("adw", mWidth);
            jo.put("adh", mHeight);
            // dso is 1 in landscape and 2 for any other orientation, including an undefined one.
            int orientation = mContext.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                jo.put("dso", 1);
            } else {
                jo.put("dso", 2);
            }

            // Fills the static device info before it is read on the next line.
            DeviceInfo.initDeviceInfo(mContext);
            jo.put("device", DeviceInfo.device);
            jo.put("app", AppInfo.app);
            jo.put("geo", GeoInfo.loc);
            // Task id MSG_REQUES_AD marks this request; onResult and onError ignore any other id.
            HttpUtil.AddTaskToQueueHead(AltavelAdAPI.getInstance().getXUrl(), jo.toString(),
                    Constants.MSG_REQUES_AD, new AdParser(), this);

        } catch (Throwable e) {
            // The state is reset so later loads are not refused, but the listener gets no callback
            // here.
            Log.d(getClass().getName(), "load ad err:" + ErrorCode.TRY_EXCEPTION.getMessage(), e);
            adViewState = Default_State;
        }
    }

    /**
     * Builds a new player for the stored ad, registers it as the current full-screen video, and
     * opens the activity that plays it.
     */
    public void showFullScreenVideoAd(Activity activity) {
        // Readiness is used up by showing, so each download allows one show.
        if (isVideoReady) {
            isVideoReady = false;
        }

        mJMobVideoPlayer = new JMobVideoPlayer(mContext);
        mJMobVideoPlayer.setUserCurrent(false);
        mJMobVideoPlayer.setClearListener(new ClearListener() {
            @Override
            public void CanClear() {
                isVideoReady = false;
            }
        });

        mJMobVideoPlayer.setMute(mMute);
        JmvdMgr.setFullScreenVideo(mJMobVideoPlayer);
        mJMobVideoPlayer.setAdEntity(ad, null, 0);
        if (listener != null) {
            mJMobVideoPlayer.setFullScreenVideoAdListener(listener);
        }

        boolean isLandScape = ScreenUtil.isLandScape(mContext);
        Intent intent = new Intent();
        // The landscape activity is used only when the device is in landscape now and the ad has
        // autoscreen 1; for example, landscape with autoscreen 0 opens AdVideoActivity.
        if (isLandScape && ad.autoscreen == 1) {
            intent.setClass(activity, AdLandScapeVideoActivity.class);
        } else {
            intent.setClass(activity, AdVideoActivity.class);
        }

        intent.putExtra(ParserTags.adentity, ad);
        intent.putExtra(ParserTags.fsv, ParserTags.fsv);
        // NEW_TASK lets the activity start even from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 功能请求返回的回调.
     */
    @Override
    public void onResult(Object result) {
        // Only replies tagged MSG_REQUES_AD are handled; res 0 means the server returned an ad.
        TaskEntity te = (TaskEntity) result;
        if (te.taskId == Constants.MSG_REQUES_AD) {
            final AdEntity adEntity = (AdEntity) te.outObject;
            if (adEntity.res == 0) {// 成功
                try {
                    // The server's noadnum and noadwait are stored under the slot before the rule
                    // check, and failures to store them are ignored.
                    if (ph != null) {
                        ph.savaNoadnum(slotid, adEntity.noadnum);
                        ph.savaNoadwait(slotid, adEntity.noadwait);
                    }
                } catch (Throwable t) {
                }
                // Checking ends in either intercept, which reports a failure, or adopt, which
                // accepts the ad.
                RuleManage.getInstance().Checking(mContext, adEntity, new RuleCheckCallBack() {

                    @Override
                    public void intercept(ErrorCode ec) {
                        if (listener != null) {
                            listener.onFullScreenVideoAdFail(ec.getCode());
                        }
                        adViewState = Default_State;
                        if (ph != null) {
                            // A rejected ad adds one to the app's failure count and records the
                            // time.
                            ph.saveCcont(mAppId, ph.getCcont(mAppId) + 1);
                            ph.saveCtime(mAppId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                        }
                    }

                    @Override
                    public void adopt() {
                        // 如果是D+L类型
                        try {
                            LogUtil.d(adEntity.dplink);
                            // When a deep link is set and no app can handle it, the ad is dropped
                            // if it has no landing page or the landing page equals the deep link;
                            // with a different landing page it goes on.
                            if (!TextUtils.isEmpty(adEntity.dplink)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(adEntity.dplink));
                                if (Utils.deviceCanHandleIntent(mContext, intent)) {
                                    LogUtil.d("has deep link app");
                                } else if (TextUtils.isEmpty(adEntity.lpg)
                                        || adEntity.dplink.equalsIgnoreCase(adEntity.lpg)) {
                                    if (listener != null) {
                                        listener.onFullScreenVideoAdFail(
                                                ErrorCode.APP_NOT_FOUND.getCode());
                                    }
                                    adViewState = Default_State;
                                    LogUtil.d("drop it ");
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e(e.toString());
                        }
                        // An accepted ad resets the failure count to 0 and the time to an empty
                        // string.
                        if (ph != null) {
                            ph.saveCcont(mAppId, 0);
                            ph.saveCtime(mAppId, "");
                            ph.savaNoadnum(slotid, adEntity.noadnum);
                            ph.savaNoadwait(slotid, adEntity.noadwait);
                        }
                        try {
                            //检查所有的OPTdel,删资源
                            String[] md5Array = ph.getVurlMd5Array();
                            if (md5Array != null) {
                                for (String s : md5Array) {
                                    long time = ph.getPlayVurlTime(s);
                                    long elapsedSeconds =
                                            (System.currentTimeMillis() - time) / 1000;
                                    if (time == 0) {
                                        elapsedSeconds = 0;
                                    }
                                    if (elapsedSeconds > adEntity.vdeltm) {
                                        File videoFile = new File(DownloadService.DL_PATH + s);
                                        Utils.deleteFile(videoFile);
                                    }
                                }
                            }
                            // Records the new video's MD5 so later cleanups will check it too.
                            ph.saveVurlMd5(MD5Util.getMD5(adEntity.vurl));
                            ad = adEntity;
                            //修改播放进度为0
                            try {
                                // Resets the saved progress for the cached file, so playback
                                // starts from the beginning.
                                JMUtils.saveProgress(mContext, new File(DownloadService.DL_PATH
                                        + MD5Util.getMD5(adEntity.vurl)).getAbsolutePath(),
                                        0L);
                            } catch (Throwable t) {

                            }
                        } catch (Throwable t) {

                        }
                        // Both downloads read ad, which was set just above.
                        downLoadVideo();
                        downLoadLogo();
                    }
                });
            } else {
                // 失败
                if (listener != null) {
                    // Prefers the server's message and falls back to the FOUND_AD_ERR code.
                    if (null != adEntity.msg && !adEntity.msg.isEmpty()) {
                        listener.onFullScreenVideoAdFail(adEntity.msg);
                    } else {
                        listener.onFullScreenVideoAdFail(ErrorCode.FOUND_AD_ERR.getCode());
                    }
                }
                adViewState = Default_State;
                try {
                    if (ph != null) {
                        // A failed reply also raises the failure count and stores the server's
                        // retry values.
                        ph.saveCcont(mAppId, ph.getCcont(mAppId) + 1);
                        ph.saveCtime(mAppId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                        ph.savaNoadnum(slotid, adEntity.noadnum);
                        ph.savaNoadwait(slotid, adEntity.noadwait);
                    }
                } catch (Throwable t) {

                }
            }
        }
    }

    /**
     * 功能请求异常的回调.
     */
    @Override
    public void onError(Object error) {
        try {
            TaskEntity te = (TaskEntity) error;
            // Both branches send the same error message, so u_appid does not change what the
            // listener gets.
            if (te.taskId == Constants.MSG_REQUES_AD) {
                if (!Utils.stringIsEmpty(te.u_appid)) {
                    if (listener != null) {
                        listener.onFullScreenVideoAdFail(te.errorMsg.errorMessage);
                    }
                } else {
                    if (listener != null) {
                        listener.onFullScreenVideoAdFail(te.errorMsg.errorMessage);
                    }
                }
                // Resets the state and counts the error like a failed reply.
                adViewState = Default_State;
                if (ph != null) {
                    ph.saveCcont(mAppId, ph.getCcont(mAppId) + 1);
                    ph.saveCtime(mAppId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Runs on the pool thread and downloads the video to a file named by the MD5 of its URL,
     * passing vmd5 along. The outcome goes to mHandler, so the listener is called back on the
     * handler's thread.
     */
    private Runnable downLoadVideo = new Runnable() {

        @Override
        public void run() {
            try {
                isVideoReady = DownLoadUtil.downloadAd(mContext, MD5Util.getMD5(ad.vurl),
                        ad.vmd5, ad.vurl);
                if (isVideoReady) {
                    mHandler.sendEmptyMessage(Constants.MSG_LOAD_FINISH);
                } else {
                    mHandler.sendEmptyMessage(Constants.MSG_LOAD_ERROR);
                }
            } catch (Exception e1) {
                mHandler.sendEmptyMessage(Constants.MSG_LOAD_ERROR);
            }
        }
    };

    private void downLoadVideo() {
        // contains only looks at tasks still waiting, so a download that is already running does
        // not stop a second one from being queued.
        if (!mThreadPool.getQueue().contains(downLoadVideo)) {
            mThreadPool.execute(downLoadVideo);
        }
    }

    private void downLoadLogo() {
        // The image loader caches to files in the same download folder as the videos before the
        // icon is preloaded.
        AsyncImageLoader.getInstance().init(mContext).setCache2File(true)
                .setCachedDir(DownloadService.DL_PATH);
        
        AsyncImageLoader.getInstance().preLoadNextImage(ad.icon);
        
    }
}
