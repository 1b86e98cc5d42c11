/*
 * Loads feed ads by sending one HTTP request per wanted ad and collecting the parsed results into
 * a list for a listener. initLoad checks the FeedSlot, stores the listener and settings, passes a
 * rule check and starts the first request through load. Each reply comes back in onResult or
 * onError, which call load again while the counter count is below the target mFlnum; otherwise
 * they report onSuccess with the collected ads or onFail. The counter, the list and the listener
 * are shared instance state, so loadAgain needs an earlier initLoad that got past its checks.
 * Failure counts, failure times and no-ad data are saved through PreferencesHelper.
 */
package com.calbetor.feed;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.calbetor.JMobEnum.JMobTypeMode;
import com.calbetor.builder.FeedSlot;
import com.calbetor.imp.JMobFeedAd;
import com.calbetor.widget.MonitorView;
import com.altavel.adsdk.AdEntity;
import com.altavel.adsdk.AdManager;
import com.altavel.adsdk.AdParser;
import com.altavel.adsdk.AppInfo;
import com.altavel.adsdk.ConfigureModule;
import com.altavel.adsdk.Constants;
import com.altavel.adsdk.DeviceInfo;
import com.altavel.adsdk.GeoInfo;
import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.api.AltavelAdAPI;
import com.altavel.adsdk.basic.RuleManage;
import com.altavel.adsdk.interf.RuleCheckCallBack;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 信息流广告加载
 * 
 *
 */
public class LooadFeed implements TaskEntity.OnResultListener {

    private Context mContext;
    private String mAppId;
    /**
     * Number of requests sent in the current round; load raises it after queueing a request and
     * compares it with mFlnum.
     */
    private int count = 0;
    /**
     * Target number of ads for a round, taken from FeedSlot.getCount (1 to 3) and replaced by any
     * positive flnum in an accepted reply.
     */
    private int mFlnum;
    /**
     * Besides receiving results, a non-null value marks the loader as initialized in initLoad.
     */
    private LooadFeedListener mLooadFeedListener;
    /**
     * Requested ad size sent as adw/adh, used whenever the FeedSlot gives a non-positive width or
     * height.
     */
    private int mWidth = 300;
    private int mHeight = 300;

    private int adImageWidth;
    private int adImageHeight;

    private PreferencesHelper ph;

    /**
     * Slot type sent in each request and used as the key for saved no-ad data; it is either the
     * feed-video type or the plain feed type.
     */
    private String slotid;

    /**
     * Created on the first reply and shared across the round; this same list object is handed to
     * onSuccess.
     */
    private ArrayList<JMobFeedAd> ads;

    /**
     * 初始化信息流广告
     *
     * @param feedSlot 广告描述类
     * @param looadFeedListener 广告加载监听器
     */
    public void initLoad(FeedSlot feedSlot, LooadFeedListener looadFeedListener) {
        try {

            // A failed check leaves no listener stored, so a failed init can be retried.
            // A second call after success is refused through the first listener.
            if (null != this.mLooadFeedListener) {
                this.mLooadFeedListener.onFail("LooadFeed has been initialized,cannot be repeated.");
                return;
            }

            if (looadFeedListener == null) {
                Log.e(getClass().getName(), "looadFeedListener is null.");
                return;
            }
            if (feedSlot == null) {
                Log.e(getClass().getName(), "feedSlot is null.");
                looadFeedListener.onFail("feedSlot is null.");
                return;
            }
            if (Utils.stringIsEmpty(feedSlot.getAppId())) {
                Log.e(getClass().getName(), "appId is empty.");
                looadFeedListener.onFail(ErrorCode.APPID_ERRO.getMessage());
                return;
            }
            if (feedSlot.getContext() == null) {
                Log.e(getClass().getName(), "context is null.");
                looadFeedListener.onFail("context is null.");
                return;
            }

            if (count < 0) {
                Log.e(getClass().getName(), "ount < 0,def is 0.");
                count = 0;
            }

            // A feed-video slot uses its own type as slotid, and any other or empty type falls
            // back to the feed type. Together with FeedSlot.getCount, a video slot asks for
            // exactly one ad.
            if (!Utils.stringIsEmpty(feedSlot.getSlotType())
                    && (feedSlot.getSlotType().equals(JMobTypeMode.JM_TYPE_F_VIDEO.getType()))) {
                slotid = feedSlot.getSlotType();
                count = 0;
            } else {
                slotid = JMobTypeMode.JM_TYPE_FEED.getType();
            }

            // Set before the rule check so that a refusal can be reported through this field
            // before it is cleared again.
            this.mLooadFeedListener = looadFeedListener;

            // The application context is kept, not the one passed in, so the loader does not hold
            // on to the caller's Activity.
            this.mContext = feedSlot.getContext().getApplicationContext();
            this.mAppId = feedSlot.getAppId();
            mFlnum = feedSlot.getCount();
            if (feedSlot.getAdImageWidth() > 0) {
                mWidth = feedSlot.getAdImageWidth();
            }
            if (feedSlot.getAdImageHeight() > 0) {
                mHeight = feedSlot.getAdImageHeight();
            }

            // This check uses the feed type; load repeats it with slotid before each request.
            if (!RuleManage.getInstance().isSend(mContext, JMobTypeMode.JM_TYPE_FEED.getType(),
                    mAppId)) {
                if (this.mLooadFeedListener != null)
                    this.mLooadFeedListener.onFail(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT
                            .getCode());
                this.mLooadFeedListener = null;
                Log.e(
                        getClass().getName(),
                        "pkg limit,errocode:"
                                + ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
                return;
            }

            // Reached only after every check has passed, right before the first request is queued.
            AdManager.getInstance().initAdManager(mContext, mAppId);
            AltavelAdAPI.getInstance().signIn(mContext, mAppId, JMobTypeMode.JM_TYPE_FEED.getType());

            ph = PreferencesHelper.getInstance(mContext);
            load();
        } catch (Throwable t) {
            Log.e(getClass().getName(), ErrorCode.TRY_EXCEPTION.getMessage());
            t.printStackTrace();
            if (mLooadFeedListener != null) {
                this.mLooadFeedListener.onFail(t.getMessage());
            }
        }
    }

    private void load() {
        try {
            // Returns without notifying anyone once the round has sent mFlnum requests; for
            // example, with mFlnum 3 a fourth call does nothing.
            if (count >= mFlnum) {
                SDKLog.e(getClass().getName() + ":请求次数限制!");
                return;
            }
            // Per-slot rule check before every request; a refusal reports onFail even if ads were
            // already collected in this round.
            if (!RuleManage.getInstance().isSend(mContext, slotid, mAppId)) {
                if (mLooadFeedListener != null)
                    this.mLooadFeedListener.onFail(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT
                            .getCode());
                return;
            }
            // Request body holding the app and slot IDs, the requested size, the channel, the
            // screen orientation (1 for landscape, 2 otherwise) and the shared device, app and geo
            // info.
            JSONObject json = new JSONObject();

            json.put("appid", mAppId);
            json.put("slotid", slotid);
            json.put("vsdk", 60005);
            json.put("adt", 1);

            json.put("adw", mWidth);
            json.put("adh", mHeight);

            json.put("chn", ConfigureModule.getConfigureData("", "c").toString());

            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                json.put("dso", 1);
            } else {
                json.put("dso", 2);
            }
            json.put("device", DeviceInfo.device);
            json.put("app", AppInfo.app);
            json.put("geo", GeoInfo.loc);

            SDKLog.e("Request", json.toString());

            // Queued at the head with this object as the listener, so the reply arrives in
            // onResult or onError tagged MSG_REQUES_AD.
            HttpUtil.AddTaskToQueueHead("https://api.adserver.example/phone/get.php", new StringEntity(
                    json.toString(), "utf-8"), Constants.MSG_REQUES_AD, new AdParser(), this);
            // Raised only after queueing succeeds; if building the request throws, the counter
            // stays the same and no callback follows.
            count = count + 1;
        } catch (Throwable t) {
            Log.d(getClass().getName(), "load ad err:" + ErrorCode.TRY_EXCEPTION.getMessage(), t);
        }
    }

    /**
     * 重新加载广告
     */
    public void loadAgain() {
        // Starts a new round from zero with a new list; a list already delivered stays as it is.
        // It relies on the fields set by a completed initLoad.
        count = 0;
        // An existing list is replaced; if none exists yet, onResult creates one.
        if (ads != null) {
            ads = new ArrayList<JMobFeedAd>();
        }
        load();
    }

    @Override
    public void onResult(Object obj) {
        try {
            // load never sends a request once count has reached mFlnum, so this applies only after
            // mFlnum has shrunk, for example through a smaller flnum in a reply.
            if (count > mFlnum) {
                count = 0;
            }
            if (ads == null) {
                ads = new ArrayList<JMobFeedAd>();
            }

            TaskEntity task = (TaskEntity) obj;
            // MSG_REQUES_AD is the task id given in load(); other tasks are ignored.
            if (task.taskId == Constants.MSG_REQUES_AD) {

                final AdEntity entity = (AdEntity) task.outObject;

                // A res of 0 is treated as a reply that carries an ad; any other value goes to the
                // no-ad branch below.
                if (entity.res == 0) {

                    try {
                        // 保存无广告次数与等待时间
                        if (ph != null) {
                            // Saved before the rule check, so the no-ad data is stored whether the
                            // ad is then adopted or intercepted.
                            ph.savaNoadnum(slotid, entity.noadnum);
                            ph.savaNoadwait(slotid, entity.noadwait);
                        }
                    } catch (Throwable ex) {
                    }

                    // The rule manager either accepts the ad (adopt) or rejects it (intercept);
                    // both paths go on requesting until count reaches mFlnum.
                    RuleManage.getInstance().Checking(mContext, entity, new RuleCheckCallBack() {
                        @Override
                        public void adopt() {
                            final JMobFeedData feedData = new JMobFeedData();
                            feedData.setTitle(entity.title);
                            feedData.setDescription(entity.desc);
                            ArrayList<String> imgs = new ArrayList<String>();
                            if (!Utils.stringIsEmpty(entity.img)) {
                                imgs.add(entity.img);
                            }
                            if (!Utils.stringIsEmpty(entity.img2)) {
                                imgs.add(entity.img2);
                            }
                            if (!Utils.stringIsEmpty(entity.img3)) {
                                imgs.add(entity.img3);
                            }

                            // One image gives a single-image ad, and two or three give a group. With
                            // no image the type is left unset.
                            if (imgs.size() == 1) {
                                feedData.setType(JMobFeedAd.FEED_TYPE_DEFAULT);
                            }
                            if (imgs.size() > 1) {
                                feedData.setType(JMobFeedAd.FEED_TYPE_GROUP);
                            }
                            feedData.setImageUrls(imgs);

                            // The clickable MonitorView carries the entity and the feed data and
                            // is attached to the ad as its empty view.
                            MonitorView monitorView = new MonitorView(mContext);
                            monitorView.setClickable(true);
                            monitorView.setmAdEntity(entity);
                            monitorView.setJMobFeedAd(feedData);
                            feedData.setEmptyView(monitorView);

                            ads.add(feedData);

                            // A positive flnum replaces the target for the rest of the round; for
                            // example, flnum 2 after the first ad, with count 1, sends one more
                            // request.
                            if (entity.flnum > 0) {
                                mFlnum = entity.flnum;
                            }

                            // Each adopted ad either triggers the next request or, once count
                            // reaches mFlnum, delivers the whole collected list.
                            if (count < mFlnum) {
                                LooadFeed.this.load();
                            } else {
                                mLooadFeedListener.onSuccess(ads);
                            }

                            // 重置失败计数，保存无广告次数与等待时间
                            if (ph != null) {
                                ph.saveNcont(mAppId, 0);
                                ph.saveNtime(mAppId, "");
                                ph.savaNoadnum(slotid, entity.noadnum);
                                ph.savaNoadwait(slotid, entity.noadwait);
                            }
                        }

                        @Override
                        public void intercept(ErrorCode errorCode) {
                            // A rejected ad is not added; at the end of the round onSuccess still
                            // fires if earlier ads were collected, otherwise onFail gets the
                            // rule's error code.
                            if (count < mFlnum) {
                                LooadFeed.this.load();
                            } else if (mLooadFeedListener != null) {
                                if (ads == null || ads.isEmpty()) {
                                    mLooadFeedListener.onFail(errorCode.getCode());
                                } else {
                                    mLooadFeedListener.onSuccess(ads);
                                }
                            }

                            // 记录失败次数与时间
                            if (ph != null) {
                                ph.saveNcont(mAppId, ph.getNcont(mAppId) + 1);
                                ph.saveNtime(mAppId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                            }
                        }
                    });
                } else {
                    // A no-ad reply also keeps requesting up to the target; the final report
                    // prefers collected ads, then the server message, then FOUND_AD_ERR.
                    if (count < mFlnum) {
                        LooadFeed.this.load();
                    } else if (mLooadFeedListener != null) {
                        if (ads != null && !ads.isEmpty()) {
                            this.mLooadFeedListener.onSuccess(this.ads);
                        } else if (null != entity.msg && !entity.msg.isEmpty()) {
                            this.mLooadFeedListener.onFail(entity.msg);
                        } else {
                            this.mLooadFeedListener.onFail(ErrorCode.FOUND_AD_ERR.getCode());
                        }
                    }

                    // 记录失败次数与时间
                    if (ph != null) {
                        ph.saveNcont(mAppId, ph.getNcont(mAppId) + 1);
                        ph.saveNtime(mAppId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }

                }
            }

        } catch (Throwable e) {
            // Exceptions such as a failed cast are only logged, so the listener hears nothing and
            // the round stops.
            Log.e("Looadfeed", " catch", e);
        }
    }

    @Override
    public void onError(Object obj) {
        try {
            TaskEntity task = (TaskEntity) obj;
            if (task.taskId == Constants.MSG_REQUES_AD) {
                // Recorded before deciding whether to retry, so every failed request is counted
                // even when another request follows.
                if (ph != null) {
                    ph.saveNcont(mAppId, ph.getNcont(mAppId) + 1);
                    ph.saveNtime(mAppId, Utils.getDate("yyyy-M-d HH:mm:ss"));// 记录失败次数与时间
                }
                // A failed request counts toward the target because load already raised count; for
                // example, with mFlnum 2, one error and one ad give onSuccess with a single ad.
                if (count < mFlnum) {
                    LooadFeed.this.load();
                } else if (mLooadFeedListener != null) {
                    if (ads != null && !ads.isEmpty()) {
                        this.mLooadFeedListener.onSuccess(this.ads);
                    } else {
                        // An empty error message is replaced with a default text so that onFail
                        // always receives a message.
                        if (TextUtils.isEmpty(task.errorMsg.errorMessage)) {
                            task.errorMsg.errorMessage = "暂无广告数据";
                        }
                        this.mLooadFeedListener.onFail(task.errorMsg.errorMessage);
                    }
                }
            }
        } catch (Throwable e) {
            Log.d(getClass().getName(), "load ad err", e);
        }
    }

    /**
     * 信息流广告监听器
     *
     */
    public interface LooadFeedListener {
        /**
         * 广告加载失败回调
         * 
         * @param errorMsg 返回错误信息
         */
        void onFail(String errorMsg);

        /**
         * 广告加载成功回调
         * 
         * @param ads 加载的广告列表
         */
        void onSuccess(List<JMobFeedAd> ads);
    }
}
