/*
 * Loads a batch of native feed ads one request at a time, collects them in a list and hands that
 * list to a LooadFeedListener when the batch ends. initLoad or init checks a FeedSlot and stores
 * its settings. load() builds a JSON request and queues it on HttpUtil with this object as the
 * result listener. onResult and onError handle each reply, and every path either calls load()
 * again while count is below mFlnum or ends the batch with onSuccess or onFail. count, mFlnum, ads
 * and the listener are instance fields, so successive calls on one instance build on each other,
 * while preference counters keep per-app failure counts and per-slot server wait hints.
 */
package com.calbetor.feed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calbetor.builder.FeedSlot;
import com.calbetor.utils.LogUtil;
import com.calbetor.video.jmvideoplay.JMobVideoPlayer;
import com.calbetor.video.jmvideoplay.Jmvd;
import com.calbetor.widget.MonitorView;
import com.altavel.adsdk.AdManager;
import com.altavel.adsdk.Constants;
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
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LooadFeed implements TaskEntity.OnResultListener {

    private Context mContext;
    /**
     * Number of requests queued in the current batch. load() raises it only after a request is
     * queued, and it is compared with mFlnum to decide whether another request is sent.
     */
    private int count = 0;
    private String mAppId;
    private String slotid;
    /**
     * Batch size, taken from FeedSlot.getCount() and replaced by any positive flnum the server
     * returns in an accepted ad.
     */
    private int mFlnum;
    private int adImageWidth, adImageHeight;
    /**
     * Sent as adw and adh; they stay 300 unless a slot supplies a positive width or height, and a
     * later slot with zero keeps the earlier value.
     */
    private int mWidth = 300, mHeight = 300;

    private LooadFeedListener mLooadFeedListener;
    /**
     * Stays null until the first onResult creates it; onSuccess receives this same list instance.
     */
    private ArrayList<JMobFeedAd> ads;
    /**
     * Null until initLoad or init gets past its checks, so every preference write before then is
     * skipped.
     */
    private PreferencesHelper ph;

    /**
     * Used only for video players built for "fvideo" slots.
     */
    private boolean mAutoPlay, mMute;

    /**
     * @param mLooadFeedListener=自定义内容广告请求回调
     */
    public void initLoad(FeedSlot feedSlot, LooadFeedListener mLooadFeedListener) {
        // A null listener returns silently because there is nowhere to report; each later check
        // reports through onFail and returns before any request is sent.
        try {
            if (mLooadFeedListener == null) return;
            this.mLooadFeedListener = mLooadFeedListener;
            if (feedSlot == null) {
                if (mLooadFeedListener != null) {
                    mLooadFeedListener.onFail("feedSlot is null.");
                }
                return;
            }

            if (Utils.stringIsEmpty(feedSlot.getAppId())) {
                if (mLooadFeedListener != null) {
                    mLooadFeedListener.onFail(ErrorCode.APPID_ERRO.getMessage());
                }
                return;
            }

            if (feedSlot.getContext() == null) {
                if (mLooadFeedListener != null) {
                    mLooadFeedListener.onFail("context is null.");
                }
                return;
            }
            // For "feed" slots count carries over from earlier calls on this instance. Once it
            // reaches mFlnum, initLoad fails with the limit message until load(listener) or
            // loadAgain() resets it. "fvideo" slots always start from 0 with a new list.
            if (count < 0) count = 0;

            // The slot type becomes both the request's slotid and the preference key for the
            // server's wait hints; any type other than "fvideo" is sent as "feed".
            if (!Utils.stringIsEmpty(feedSlot.getSlotType()) && feedSlot.getSlotType().equals("fvideo")) {
                slotid = feedSlot.getSlotType();
                count = 0;
                ads = null;
            } else {
                slotid = "feed";
            }

            mContext = feedSlot.getContext();
            mAppId = feedSlot.getAppId();
            mFlnum = feedSlot.getCount();

            if (feedSlot.getAdImageWidth() > 0) {
                mWidth = feedSlot.getAdImageWidth();
            }
            if (feedSlot.getAdImageHeight() > 0) {
                mHeight = feedSlot.getAdImageHeight();
            }

            // The hourly rule is checked here under "feed" even for video slots, while load()
            // checks it again under slotid.
            boolean isSend = RuleManage.getInstance().isSend(mContext, "feed", mAppId);
            if (!isSend) {
                if (this.mLooadFeedListener != null) {
                    // The code string of the error is passed to onFail here, not its message text.
                    this.mLooadFeedListener.onFail(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                }
                return;
            }

            mAutoPlay = feedSlot.getAuToPlay();
            mMute = feedSlot.getMute();

            // AdManager and the preferences are set up first, so that load() and the result
            // callbacks that follow have them ready.
            AdManager.getInstance().initAdManager(mContext, mAppId);
            ph = PreferencesHelper.getInstance(mContext);
            load();
        } catch (Throwable e) {
            LogUtil.e(e.toString());
            if (this.mLooadFeedListener != null) {
                this.mLooadFeedListener.onFail(e.getMessage());
            }
        }
    }

    public void init(FeedSlot feedSlot) {
        try {
            // Stores the same settings as initLoad but takes no listener and sends nothing; a
            // later load(listener) starts the batch. Unlike initLoad, a video slot here resets
            // count but keeps any existing ads list.
            if (feedSlot != null && !Utils.stringIsEmpty(feedSlot.getAppId()) && feedSlot.getContext() != null) {
                if (count < 0) count = 0;
                if (!Utils.stringIsEmpty(feedSlot.getSlotType()) && feedSlot.getSlotType().equals("fvideo")) {
                    slotid = feedSlot.getSlotType();
                    count = 0;
                } else {
                    slotid = "feed";
                }

                // If the rule refuses, nothing is stored and no callback is made, so fields from
                // an earlier call stay in effect.
                boolean isSend = RuleManage.getInstance().isSend(feedSlot.getContext().getApplicationContext(), "feed", feedSlot.getAppId());
                if (isSend) {
                    mContext = feedSlot.getContext();
                    mAppId = feedSlot.getAppId();
                    mFlnum = feedSlot.getCount();
                    if (feedSlot.getAdImageWidth() > 0) {
                        mWidth = feedSlot.getAdImageWidth();
                    }
                    if (feedSlot.getAdImageHeight() > 0) {
                        mHeight = feedSlot.getAdImageHeight();
                    }

                    mAutoPlay = feedSlot.getAuToPlay();
                    mMute = feedSlot.getMute();

                    AdManager.getInstance().initAdManager(mContext, mAppId);
                    ph = PreferencesHelper.getInstance(mContext);
                }
            }

        } catch (Throwable e) {
            LogUtil.e(e.toString());
            // Only a listener left over from an earlier call can be told about a failure here.
            if (mLooadFeedListener != null) {
                mLooadFeedListener.onFail(e.getMessage());
            }
        }

    }

    private void load() {
        try {

            // A non-empty result is an error text; it is fetched again for the callback instead of
            // reusing configRight.
            String configRight = RuleManage.getInstance().configRight(
                    mContext, mAppId);

            //如果配置信息有误，直接回调onFail返回
            if (!Utils.stringIsEmpty(configRight)) {
                if (mLooadFeedListener != null) {
                    mLooadFeedListener.onFail(RuleManage.getInstance().configRight(mContext, mAppId));
                }
                return;
            }

            // 判断是否达到了请求上限
            if (count >= mFlnum) {
                if (mLooadFeedListener != null) {

                    mLooadFeedListener.onFail("请求次数限制!");
                }
                return;
            }

            // A batch stopped by the limit still delivers the ads it has collected.
            boolean isSend = RuleManage.getInstance().isSend(mContext, slotid, mAppId);
            if (!isSend) {
                if (mLooadFeedListener != null) {
                    if (ads != null && !ads.isEmpty()) {
                        mLooadFeedListener.onSuccess(ads);
                    } else {
                        mLooadFeedListener.onFail(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                    }
                }
                LogUtil.d(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                return;
            }

            // Request body: app id, slot, SDK version, adt 1 and the wanted image size.
            JSONObject jo = new JSONObject();
            jo.put("appid", mAppId);
            jo.put("slotid", slotid);
            jo.put("vsdk", Constants.V_SDK);
            jo.put("adt", 1);
            jo.put("adw", mWidth);
            jo.put("adh", mHeight);

            // dso is 1 in landscape and 2 for any other orientation, including an undefined one.
            if (mContext.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                jo.put("dso", 1);
            } else {
                jo.put("dso", 2);
            }

            // Device info is refreshed before each request, and then its static fields, along with
            // the app and geo fields, are read into the body.
            DeviceInfo.initDeviceInfo(mContext);
            jo.put("device", DeviceInfo.device);
            jo.put("app", AppInfo.app);
            jo.put("geo", GeoInfo.loc);

		/*
         * new task entity.post task
		 */

            AdParser adParser = new AdParser();
            // The task goes to the head of the queue with MSG_REQUES_AD as its id, and its reply
            // returns to onResult or onError on this object.
            HttpUtil.AddTaskToQueueHead(AltavelAdAPI.getInstance().getXUrl(),
                    jo.toString(), Constants.MSG_REQUES_AD, adParser, this);
            // If an exception happens before this line, count is not raised and the catch only
            // logs, so the listener gets no call for that attempt.
            count++;
        } catch (Throwable e) {
            Log.d(getClass().getName(), "load ad err:" + ErrorCode.TRY_EXCEPTION.getMessage(), e);
        }
    }

    /**
     * Starts a new batch with the current listener in a new list; a list already delivered stays
     * as it is.
     */
    public void loadAgain() {
        count = 0;
        // A null list is left null because onResult creates it when the first reply arrives.
        if (ads != null) {
            ads = new ArrayList<>();
        }
        load();
    }

    public void load(LooadFeedListener mLooadFeedListener) {
        // Replaces the listener, then restarts the batch the same way loadAgain does.
        this.mLooadFeedListener = mLooadFeedListener;
        count = 0;
        if (ads != null) {
            ads = new ArrayList<>();
        }
        load();
    }

    @Override
    public void onResult(Object outObject) {
        try {
            // If a server flnum lowered mFlnum below count, count starts again from 0. For
            // example, count 4 with mFlnum 2 becomes 0, so a later check of count < mFlnum sends
            // another request.
            if (count > mFlnum) {
                count = 0;
            }
            if (ads == null)
                ads = new ArrayList<>();
            TaskEntity task = (TaskEntity) outObject;
            // MSG_REQUES_AD is the task id given to AddTaskToQueueHead in load(); results for any
            // other task are ignored.
            if (task.taskId == Constants.MSG_REQUES_AD) {
                final AdEntity adEntity = (AdEntity) task.outObject;
                // res 0 leads to the rule check and ad building; any other value is handled as a
                // reply without an ad.
                if (adEntity.res == 0) {
                    try {
                        // The server's no-ad count and wait are saved for the slot before the rule
                        // check; the empty catch keeps a preference failure from stopping the ad.
                        if (ph != null) {
                            ph.savaNoadnum(slotid, adEntity.noadnum);
                            ph.savaNoadwait(slotid, adEntity.noadwait);
                        }

                    } catch (Throwable e) {
                    }
                    // Checking answers through the callback: adopt builds and keeps the ad, while
                    // intercept skips it but still continues or ends the batch.
                    RuleManage.getInstance().Checking(mContext, adEntity, new RuleCheckCallBack() {
                        @Override
                        public void adopt() {
                            try {
                                LogUtil.d(adEntity.dplink);
                                if (!TextUtils.isEmpty(adEntity.dplink)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(adEntity.dplink));
                                    // A deep link the device can open keeps the ad without further
                                    // checks.
                                    if (Utils.deviceCanHandleIntent(mContext, intent)) {
                                        LogUtil.d("has deep link app");
                                    } else {
                                        // A deep link the device cannot open drops the ad only
                                        // when there is no landing page or the landing page is the
                                        // same link. The dropped ad adds nothing and skips the
                                        // counter updates below; the batch goes on as after an
                                        // intercepted ad.
                                        if (TextUtils.isEmpty(adEntity.lpg) || adEntity.dplink.equalsIgnoreCase(adEntity.lpg)) {
                                            if (count < mFlnum) {
                                                load();
                                            } else if (mLooadFeedListener != null) {
                                                if (!ads.isEmpty()) {
                                                    mLooadFeedListener.onSuccess(ads);
                                                } else {
                                                    mLooadFeedListener.onFail(ErrorCode.APP_NOT_FOUND.getCode());
                                                }
                                            }
                                            LogUtil.d("drop it ");
                                            return;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.e(e.toString());
                            }
                            // Only non-empty title, description and icon are copied, so missing
                            // fields stay at JMobFeedData's defaults.
                            JMobFeedData feedData = new JMobFeedData();
                            if (!Utils.stringIsEmpty(adEntity.title))
                                feedData.setTitle(adEntity.title);
                            if (!Utils.stringIsEmpty(adEntity.desc))
                                feedData.setDescription(adEntity.desc);
                            if (!Utils.stringIsEmpty(adEntity.icon))
                                feedData.setIconUrl(adEntity.icon);

                            ArrayList<String> arr = new ArrayList<String>();
                            if (!Utils.stringIsEmpty(adEntity.img))
                                arr.add(adEntity.img);
                            if (!Utils.stringIsEmpty(adEntity.img2))
                                arr.add(adEntity.img2);
                            if (!Utils.stringIsEmpty(adEntity.img3))
                                arr.add(adEntity.img3);
                            // One image gives a single-image ad, two or three a group, and no
                            // image leaves the type unset. A video slot overrides this with video.
                            if (arr.size() == 1)
                                feedData.setType(JMobFeedAd.FEED_TYPE_DEFAULT);
                            if (arr.size() > 1)
                                feedData.setType(JMobFeedAd.FEED_TYPE_GROUP);
                            feedData.setImageUrls(arr);

                            // The clickable MonitorView holds both the raw AdEntity and the built
                            // feed data and is attached as the ad's empty view.
                            MonitorView monitorView = new MonitorView(mContext);
                            monitorView.setClickable(true);
                            monitorView.setmAdEntity(adEntity);
                            monitorView.setJMobFeedAd(feedData);
                            feedData.setEmptyView(monitorView);

                            // slotid is compared with "fvideo" here, so video players are built
                            // only for video slots.
                            if (slotid.equals("fvideo")) {
                                JMobVideoPlayer jMobVideoPlayer = new JMobVideoPlayer(mContext);
                                jMobVideoPlayer.setAutoPlay(mAutoPlay);
                                jMobVideoPlayer.setMute(mMute);
                                jMobVideoPlayer.setAdEntity(adEntity, feedData, Jmvd.SCREEN_WINDOW_LIST);
                                feedData.setJMobVideoPlayer(jMobVideoPlayer);
                                feedData.setType(JMobFeedAd.FEED_TYPE_VIDEO);
                            }
                            ads.add(feedData);

                            // A positive server flnum changes the limit for this check and for
                            // every later one in the batch, for example a slot count of 3 with
                            // flnum 5 allows two more requests.
                            if (adEntity.flnum > 0) {
                                mFlnum = adEntity.flnum;
                            }
                            // When the limit is reached, the whole collected list is delivered at
                            // once, not just this ad.
                            if (count < mFlnum) {
                                load();
                            } else {
                                mLooadFeedListener.onSuccess(ads);
                            }
                            // An accepted ad resets the app's failure count to 0 and clears its
                            // time, and the slot's wait hints are stored again.
                            if (null != ph) {
                                ph.saveNcont(mAppId, 0);
                                ph.saveNtime(mAppId, "");
                                ph.savaNoadnum(slotid, adEntity.noadnum);
                                ph.savaNoadwait(slotid, adEntity.noadwait);

                            }
                        }

                        @Override
                        public void intercept(ErrorCode erro) {
                            // After an intercepted ad, the batch continues while requests remain;
                            // at the limit, collected ads are delivered, or the intercept error
                            // code is passed to onFail if there are none.
                            if (count < mFlnum) {
                                load();
                            } else {
                                if (mLooadFeedListener != null) {
                                    if (ads != null && !ads.isEmpty()) {
                                        mLooadFeedListener.onSuccess(ads);
                                    } else {
                                        mLooadFeedListener.onFail(erro.getCode());
                                    }
                                }
                            }
                            // An intercepted ad counts as a failure for the app: the counter rises
                            // by one and the current time is stored.
                            if (null != ph) {
                                ph.saveNcont(mAppId, ph.getNcont(mAppId) + 1);
                                ph.saveNtime(mAppId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                            }
                        }
                    });
                } else {
                    // A reply without an ad continues the batch the same way; at the limit with
                    // nothing collected, the server's msg is preferred over the generic not-found
                    // code.
                    if (count < mFlnum) {
                        load();
                    } else {
                        if (mLooadFeedListener != null) {
                            if (ads != null && !ads.isEmpty()) {
                                mLooadFeedListener.onSuccess(ads);
                            } else {
                                if (null != adEntity.msg
                                        && !adEntity.msg.isEmpty()) {
                                    mLooadFeedListener.onFail(adEntity.msg);
                                } else {
                                    mLooadFeedListener.onFail(ErrorCode.FOUND_AD_ERR.getCode());
                                }
                            }
                        }
                    }
                    try {
                        if (ph != null) {
                            // The failure count rises by one with a time stamp, and the slot's
                            // wait hints from this reply are saved; the empty catch keeps
                            // preference errors from reaching the outer catch.
                            ph.saveNcont(mAppId, ph.getNcont(mAppId) + 1);
                            ph.saveNtime(mAppId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                            ph.savaNoadnum(slotid, adEntity.noadnum);
                            ph.savaNoadwait(slotid, adEntity.noadwait);
                        }

                    } catch (Throwable e) {
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("Looadfeed", " catch", e);
        }
    }

    @Override
    public void onError(Object outObject) {
        try {
            TaskEntity task = (TaskEntity) outObject;
            // A network error is recorded as an app failure before deciding whether to request
            // again, so it also raises the stored failure count.
            if (task.taskId == Constants.MSG_REQUES_AD) {
                if (null != ph) {
                    ph.saveNcont(mAppId, ph.getNcont(mAppId) + 1);
                    ph.saveNtime(mAppId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
                if (count < mFlnum) {
                    load();
                } else {
                    if (mLooadFeedListener != null) {
                        if (ads != null && !ads.isEmpty()) {
                            mLooadFeedListener.onSuccess(ads);
                        } else {
                            // An empty error text is replaced with a fixed no-ad-data message,
                            // written into the task itself before it is passed to onFail.
                            if (Utils.stringIsEmpty(task.errorMsg.errorMessage)) {
                                task.errorMsg.errorMessage = "暂无广告数据";
                            }
                            mLooadFeedListener.onFail(task.errorMsg.errorMessage);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.d(this.getClass().getName(), "load ad err", e);
        }
    }

    /**
     * 自定义广告请求回调 成功，失败
     */
    public interface LooadFeedListener {
        /**
         * 自定义广告请求成功
         *
         */
        void onSuccess(List<JMobFeedAd> ad);

        /**
         * 自定义广告请求失败
         *
         * @param msg
         */
        void onFail(String msg);

    }
}
