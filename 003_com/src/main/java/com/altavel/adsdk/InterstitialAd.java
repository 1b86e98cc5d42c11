/*
 * Requests, builds and shows full-screen interstitial ads drawn as HTML in a web view.
 * loadInterstitialAd runs a chain of gates, posts a JSON ad request and sets adViewState to
 * Request_State. onResult takes the parsed AdEntity and passes it through RuleManage checks; on
 * adopt it loads the ad HTML into a new WZAdWebView. AdViewCallback marks the ad ready once that
 * page finishes, and showInterstitialAd(Activity) then hands the web view to
 * InterstitialAdActivity through an AdActivityContentWrapper and sends impression tracking. The
 * other show methods build and show a supplied AdEntity without a request, and the shared fields
 * isLoaded, adViewState, frontWebView and adEntity link all these paths.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.calbetor.utils.LogUtil;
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
import com.altavel.adsdk.utils.NetworkUtil;
import com.altavel.adsdk.utils.PicUtils;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.ScreenUtil;
import com.altavel.adsdk.utils.Utils;
import com.altavel.adsdk.webview.AdWebClient;
import com.altavel.adsdk.webview.WZAdWebView;
import com.altavel.adsdk.webview.WZAdWebViewCallback;

import org.json.JSONObject;

/**
 * One instance drives one interstitial slot. It is also the TaskEntity result listener for its own
 * request, so HttpUtil calls back into onResult or onError on this same object.
 */
public class InterstitialAd implements TaskEntity.OnResultListener {
    private Context context;
    /**
     * Set true only by AdViewCallback.onWebViewLoadFinish. It is cleared when a load starts and
     * after each show, so each loaded page can be shown once through showInterstitialAd(Activity).
     */
    private boolean isLoaded;
    private AdWebClient adWebClient;
    private PreferencesHelper ph;
    /**
     * Set only by init, from the caller's appid with spaces removed and lowercased. It is the key
     * for RuleManage checks and the per-appid counters in PreferencesHelper, and it stays null for
     * the listener constructors.
     */
    private String altavelAppid;
    /**
     * Sent as "slotid" in the request and used as the preference key for the noadnum and noadwait
     * values that each response saves.
     */
    private String altavelSlotid = "interst";
    /**
     * -1 means unset, and each constructor that sets a context replaces it with
     * AdSize.getFixInterstitial(). The request and every layout calculation read the ad's width
     * and height through AdSize with this value.
     */
    private int adSize = -1;

    /**
     * Used by the load, response, web view and close paths that take no appid.
     */
    private InterstitialAdListener interstitialAdListener;
    /**
     * Used only by the appid constructor and the appid show overload, which pass the appid back in
     * each callback.
     */
    private InterstitialAdStateListener interstitialAdStateListener;

    /**
     * Holds the most recently built ad page, and each build replaces it. The wrappers'
     * getContentView reads this field when the activity asks for it, not when the wrapper was
     * made.
     */
    protected WZAdWebView frontWebView;
    /**
     * Defaults to 0, which is Default_State. loadInterstitialAd sets it to Request_State, and the
     * paths listed at the load step set it back.
     */
    protected int adViewState;
    static final int Default_State = 0;
    static final int Request_State = 1;
    /**
     * The ad behind the current page. It is set when a page is built and read at show time for the
     * layout, the download record and the impression tracking.
     */
    private AdEntity adEntity;
    /* 视频角标 */
    int drawable_vide_topleft_logo = 0;
    /**
     * Passed unchanged to HtmlUtil.changeCloseTime each time a page is built, so it only affects
     * pages built after setCloseTiem.
     */
    private int closeTiem = -1;
    /**
     * Passed to HtmlUtil.changeAdLogo each time a page is built; the default is null.
     */
    private String adLogo;

    /**
     * Static, so it is shared by every instance in the process. The close handlers here only ever
     * set it to null.
     */
    public static InterstitialAdListener interstitialAdCloseListener;

    /**
     * Static and shared by all instances; isInterstitialAdReady checks it before this instance's
     * own state.
     */
    private static boolean isMiAdLoaded = false;


    /**
     * Replaced by each show method before it starts the activity. The activity receives it through
     * startActivity or startPushActivity.
     */
    private AdActivityContentWrapper wrapper;

    /**
     * Pixels taken off the screen size in the layouts of showInterstitialAd(Activity) and of the
     * two-argument protected show. The appid overload and the push path use a literal 55 instead.
     */
    private int margin = 55;

    public int getMargin() {
        return margin;
    }

    /**
     * 设置插屏距离边距
     * 默认是55
     *
     * @param margin
     */
    public void setMargin(int margin) {
        // Read when the activity asks for layout params, so a change made before a show takes
        // effect for that show.
        this.margin = margin;
    }

    /**
     * Leaves every field at its default: context and adWebClient are null, adSize is -1 and the
     * appid is unset.
     */
    public InterstitialAd() {

    }

    /**
     * The only public constructor that stores an appid, creates the PreferencesHelper and
     * initialises AdManager, all through init.
     */
    public InterstitialAd(Context context, String appid) {
        init(context, appid);
    }

    /**
     * The listener is stored before the network check, so an offline construction can report
     * "Network Error" straight away. adSize is always -1 here because of the field's initial
     * value.
     */
    public InterstitialAd(Context context, InterstitialAdListener interstitialAdListener) {
        this.context = context;
        this.interstitialAdListener = interstitialAdListener;
        if (adSize == -1) {
            adSize = AdSize.getFixInterstitial();
        }

        // Offline, adWebClient stays null and the show methods cannot run. These listener
        // constructors never set altavelAppid or ph, so the preference writes are skipped for such
        // instances.
        if (!NetworkUtil.getInstance(this.context).isConnected()) {
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialAdFailed("Network Error");
            }
            return;
        }

        adWebClient = new AdWebClient(this.context);
        adWebClient.callback = new AdViewCallback();
    }

    /**
     * The appid is only handed to the failure callback. It is not stored, so loadInterstitialAd on
     * this instance runs its rule checks with a null altavelAppid.
     */
    public InterstitialAd(Context context, String appid, InterstitialAdStateListener interstitialAdStateListener) {
        this.context = context;
        this.interstitialAdStateListener = interstitialAdStateListener;
        if (adSize == -1) {
            adSize = AdSize.getFixInterstitial();
        }

        if (!NetworkUtil.getInstance(this.context).isConnected()) {
            if (interstitialAdStateListener != null) {
                interstitialAdStateListener.onInterstitialAdFailed("Network Error", appid);
            }
            return;
        }

        adWebClient = new AdWebClient(this.context);
        adWebClient.callback = new AdViewCallback();
    }

    /**
     * Sets context and ph first because the rest of the setup and the later preference writes
     * depend on them. It then normalises the appid and creates adWebClient with AdViewCallback
     * whether or not the network is up.
     */
    private void init(Context context, String appid) {
        this.context = context;
        ph = PreferencesHelper.getInstance(context);
        if (adSize == -1) {
            adSize = AdSize.getFixInterstitial();
        }
        // For example, " Ab C" becomes "abc". AdManager on the next line still receives the raw,
        // unnormalised appid.
        altavelAppid = appid.replace(" ", "").toLowerCase();
        AdManager.getInstance().initAdManager(context, appid);

        adWebClient = new AdWebClient(context);
        adWebClient.callback = new AdViewCallback();
        Utils.DeleteDownLoadContentFileByTimeInterval(context);

        // Offline, the instance is still set up, so that it can load once the network is back.
        // When called from a constructor, no listener can be set yet, so this failure is never
        // reported.
        if (!NetworkUtil.getInstance(context).isConnected()) {
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialAdFailed("Network Error");
            }
            return;
        }

    }

    /**
     * 插屏广告是否准备好展示
     *
     * @return true:广告准备好；false:还需要等待
     */
    public boolean isInterstitialAdReady() {
        // A true shared isMiAdLoaded reports ready even when this instance has loaded nothing;
        // otherwise the answer is this instance's isLoaded.
        if (isMiAdLoaded) {
            return isMiAdLoaded;
        }
        return isLoaded;
    }

    /**
     * 设置插屏广告监听
     *
     * @param interstitialAdListener
     */
    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        // This class reads the field each time it reports. A web view that onResult has already
        // built keeps the listener it was given at build time.
        this.interstitialAdListener = interstitialAdListener;
    }

    /**
     * 插屏关闭按钮变大
     */
    public void setCLoseBtnBig() {
        // Writes a global in Constants, so the change applies to every instance in the process,
        // and nothing here sets it back.
        Constants.CLOSE_BUTTON = 38;
    }

    /**
     * 设置视频的角标
     *
     * @param drawable_vide_topleft_logo
     */
    public void setTopLeftLogo(int drawable_vide_topleft_logo) {
        // Only the id is stored here; the bitmap conversion happens at show time.
        this.drawable_vide_topleft_logo = drawable_vide_topleft_logo;

    }

    /**
     * 加载广告
     */
    public void loadInterstitialAd() {

        // The gates run in a fixed order and each one stops the load with its own failure: rule
        // config, network, shared time gap, a request already in flight, then the send rule. Only
        // after all of them pass is anything stamped or sent.
        try {

            // A non-empty string from configRight is the refusal reason, and the call is repeated
            // to pass that same text to the listener.
            if (!Utils.stringIsEmpty(RuleManage.getInstance().configRight(context, altavelAppid))) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdFailed(RuleManage.getInstance()
                            .configRight(context, altavelAppid));
                }
                return;
            }

            if (!NetworkUtil.getInstance(context).isConnected()) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdFailed("Network Error");
                }
                return;
            }

            // AdManager.interstLastUpdate is static, so the gap applies across all instances.
            // Math.abs makes a clock moved backwards within GAP also block. For example, with the
            // last stamp at T, a call at T + d is refused while d < GAP.
            if (Math.abs(AdManager.interstLastUpdate - System.currentTimeMillis()) < Constants.GAP) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdFailed(ErrorCode.APP_FREQUENCY_LIMIT.getCode());
                }
                return;
            }

            // A second load while a request or page load is pending is refused rather than queued.
            if (adViewState == Request_State) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdFailed(ErrorCode.REQUEST_STATE_LIMIT.getCode());
                }
                return;
            }

            // The "interst" type string is the same value onResult later writes into the ad's
            // ad_type.
            if (!RuleManage.getInstance().isSend(context, "interst", altavelAppid)) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT
                            .getCode());
                }
                return;
            }


            // Stamped only after every gate has passed, so a refused call does not restart the
            // gap. If the build below throws, the stamp remains and the gap still applies.
            AdManager.interstLastUpdate = System.currentTimeMillis();

            // Clearing isLoaded first stops showInterstitialAd from showing a page left over from
            // an earlier load while this request is pending.
            isLoaded = false;
            // Request_State blocks further loads and any show until something resets it to
            // Default_State: page load finished, rule intercept, dropped deep-link ad, server error,
            // onError, or the catch below.
            adViewState = Request_State;
            JSONObject json = new JSONObject();
            json.put("appid", altavelAppid);
            json.put("slotid", altavelSlotid);
            json.put("vsdk", Constants.V_SDK);
            json.put("adt", Constants.AD_TYPE_POSTER); // 广告类型:1:插屏
            json.put("adw", AdSize.getAdWidth(adSize));

            json.put("adh", AdSize.getAdHeight(adSize));
            // dso is 1 only for landscape; portrait and any other orientation value send 2.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                json.put("dso", 1);      // 横屏
            } else {
                json.put("dso", 2);

            }
            // DeviceInfo is refreshed before its static device field is read. AppInfo.app and
            // GeoInfo.loc are read as they currently stand.
            DeviceInfo.initDeviceInfo(context);
            json.put("device", DeviceInfo.device);
            json.put("app", AppInfo.app);
            json.put("geo", GeoInfo.loc);

            // Task id MSG_REQUES_AD must match the checks in onResult and onError. A response with
            // any other id is ignored.
            HttpUtil.AddTaskToQueueHead(AltavelAdAPI.getInstance().getXUrl(), json.toString(),
                    Constants.MSG_REQUES_AD,
                    new AdParser(), this);

        } catch (Throwable e) {
            // Catches JSON errors and anything thrown by the helpers. It resets adViewState so a
            // failed build does not block every later load.
            e.printStackTrace();
            adViewState = Default_State;
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
            }
        }
    }

    /**
     * 显示广告
     */
    public void showInterstitialAd(Activity activity) {

        // Showing is refused silently while a request is in flight, and until a loaded page is
        // ready; a show uses the ad up, so the closed ad's released web view is not shown again.
        if (adViewState == Request_State || !isLoaded) {
            return;
        }

        // A new wrapper is made on each show. Its stopContent handles the close, and its layout
        // method sizes the web view inside the activity.
        wrapper = new AdActivityContentWrapper() {

            @Override
            public void done() {

            }

            @Override
            public void stopContent() {
                // The parent's stopContent runs first. The listener close callback, clearing the
                // static listener and destroying frontWebView all sit inside the listener null
                // check, so they run only when interstitialAdListener is set.
                super.stopContent();
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdClose();
                    try {
                        // 释放插屏监听
                        if (interstitialAdCloseListener != null) {
                            interstitialAdCloseListener = null;
                        }

                        // 释放广告页面
                        if (frontWebView != null) {
                            frontWebView.removeAllViews();
                            frontWebView.destroy();
                            frontWebView = null;
                        }

                    } catch (Throwable e) {

                    }
                }
            }

            @Override
            public ViewGroup.LayoutParams getContentLayoutParams() {

                try {

                    Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    float density = context.getResources().getDisplayMetrics().density;
                    // Landscape fits the ad size to the shorter screen side minus the margin. For
                    // example, on 1920x1080 with margin 55 and an ad size of 600x500, scale is
                    // 1025/600 ≈ 1.708, which gives 1025 by 854.
                    if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)//横屏
                    {
                        int adjust_width = metrics.widthPixels;
                        int adjust_height = metrics.heightPixels;
                        float scale;

                        if (metrics.widthPixels >= metrics.heightPixels) {
                            scale = Float.valueOf(metrics.heightPixels - getMargin())
                                    / Float.valueOf(AdSize.getAdWidth(adSize));
                            adjust_width = metrics.heightPixels - getMargin();
                            adjust_height = (int) (AdSize.getAdHeight(adSize) * scale);
                        } else {
                            scale = Float.valueOf(metrics.widthPixels - getMargin())
                                    / Float.valueOf(AdSize.getAdWidth(adSize));
                            adjust_width = metrics.widthPixels - getMargin();
                            adjust_height = (int) (AdSize.getAdHeight(adSize) * scale);
                        }

                        // When the ad carries its own size, that size is scaled by the same factor
                        // and the margin is taken off. With adw 320 and adh 480 in the example
                        // above, the height is 820 − 55 = 765, below 1080, so the result is 491 by
                        // 765.
                        if (adEntity.adw > 0 && adEntity.adh > 0) {
                            int new_adaptionheight = (int) (adEntity.adh * scale) - getMargin();
                            if (new_adaptionheight < metrics.heightPixels) {
                                adjust_width = (int) (adEntity.adw * scale) - getMargin();
                                adjust_height = new_adaptionheight;
                            }

                        }

                        return new FrameLayout.LayoutParams(
                                adjust_width,
                                adjust_height, Gravity.CENTER);

                    } else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT)//竖屏
                    {

                        // Portrait starts from the ad size in dp times the screen density. For
                        // example, 320x480 at density 3 gives 960x1440 pixels.
                        int adjust_width = (int) (AdSize.getAdWidth(adSize) * density);
                        int adjust_height = (int) (AdSize.getAdHeight(adSize) * density);

                        // When too wide, density is replaced by a fit factor that leaves 10
                        // pixels. For example, a width of 400 at density 3 is 1200 > 1080, so the
                        // factor becomes 1070/400 = 2.675, and the ad-size branch below also uses
                        // that factor.
                        if (adjust_width > metrics.widthPixels) {
                            // 居然比屏幕还搞,没办法只有那这个比值适配了
                            density = Float.valueOf(metrics.widthPixels - 10)
                                    / Float.valueOf(AdSize.getAdWidth(adSize));
                            adjust_width = metrics.widthPixels - 10;
                            adjust_height = (int) (AdSize.getAdHeight(adSize) * density);
                        }
                        // The ad's own size wins only if its scaled width minus the margin is
                        // still narrower than the screen. For example, 300x250 at density 3 with
                        // margin 55 gives 845 by 695.
                        if (adEntity.adw > 0 && adEntity.adh > 0) {
                            int new_adaptionwidth = (int) (adEntity.adw * density) - getMargin();
                            if (new_adaptionwidth < metrics.widthPixels) {

                                adjust_width = new_adaptionwidth;
                                adjust_height = (int) (adEntity.adh * density) - getMargin();


                            }

                        }

                        return new FrameLayout.LayoutParams(adjust_width, adjust_height, Gravity.CENTER);
                    }

                } catch (Exception e) {
                }

                // Reached for any orientation other than landscape or portrait, or when an
                // exception is swallowed above.
                return super.getContentLayoutParams();
            }

            @Override
            public View getContentView(Activity activity) {
                // 返回内部内容的view
                return frontWebView;
            }

        };

        try {
            try {
                // If the insert throws, sqId keeps its earlier value, which is -1 before any
                // insert has succeeded.
                sqId = Utils.insertDownloadRecord(context, adEntity);
            } catch (Throwable e) {

            }

            Bundle bundle = new Bundle();
            if (drawable_vide_topleft_logo != 0) {
                bundle.putByteArray("video_topleft_logo",
                        PicUtils.bitmap2Bytes(PicUtils.drawableToBitamp(context.getResources().getDrawable(drawable_vide_topleft_logo))));
            }
            // Unlike the protected overloads, this show passes only the logo and sq_id in the
            // bundle, with no adw, adh, waitsec, noxy or isfxy.
            bundle.putLong("sq_id", sqId);
            Log.d("downloadId", "downloadId:" + sqId + "  AD:" + adEntity.toString());

            // The tracking, the isLoaded reset and the show callback all come after the activity
            // start. If anything up to here throws, the outer catch skips them and isLoaded stays
            // true.
            InterstitialAdActivity.startActivity(activity, wrapper, bundle);

            // 2. 发送展示监播
            new ReportRule.Builder().setIsfxy(adEntity.isfxy)
                    .arrayList(adEntity.imp)
                    .sendTypeId(523).build().sendReportTrack();

            // 3. 广告已显示，重置状态
            isLoaded = false;

            if (interstitialAdListener != null) {

                interstitialAdListener.onInterstitialAdShow();
            }
        } catch (Throwable e) {
            Log.d(getClass().getName(), "cty catch--> showInterstitialAd erro", e);
        }

    }


    /**
     * Passed to the activity as "sq_id". The appid show overload neither updates it nor passes it.
     */
    private long sqId = -1;

    /**
     * Builds the page from rinfo and starts the activity at once, without checking isLoaded or
     * adViewState and without waiting for the page to finish. The shared adWebClient still runs
     * AdViewCallback when the page loads. Because that load is asynchronous, the callback can set
     * isLoaded and fire onInterstitialAdReady after this method has cleared isLoaded.
     */
    protected void showInterstitialAd(Activity activity, AdEntity rinfo) {
        // html变量用来存储构造的网页内容
        String html = rinfo.html;

        frontWebView = new WZAdWebView(context);
        // 设置webview广告属性
        frontWebView.setAd(rinfo);
        // webview 不支持缩放页面
        frontWebView.getSettings().setSupportZoom(false);
        // 透明背景
        frontWebView.setBackgroundColor(Color.TRANSPARENT);
        frontWebView.setWebViewClient(this.adWebClient);

        frontWebView.setInterstitialAdListener(this.interstitialAdListener);
        frontWebView.setWebClick(adWebClient.callback);

        adWebClient.setAdEntity(rinfo);
        // 载入构造成的前端广告页面

        html = HtmlUtil.changeCloseTime(closeTiem, html);
        html = HtmlUtil.changeAdLogo(adLogo, html);
        frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        // adEntity is set before the download record and tracking below, which read it rather than
        // rinfo.
        adEntity = rinfo;

        wrapper = new AdActivityContentWrapper() {

            @Override
            public void done() {
            }

            @Override
            public void stopContent() {
                // Unlike the Activity show, this close path does not destroy frontWebView.
                super.stopContent();
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdClose();

                    // 释放插屏监听
                    if (interstitialAdCloseListener != null) {
                        interstitialAdCloseListener = null;
                    }
                }
            }

            @Override
            public ViewGroup.LayoutParams getContentLayoutParams() {

                try {

                    int ori = context.getResources().getConfiguration().orientation;
                    // The scaled fit is worked out first, then replaced by the ad's raw adw and
                    // adh when both are positive, with no scaling and no margin. Both are then
                    // replaced by the full screen size when Constants.video_interstitia_full is 0.
                    if (ori == Configuration.ORIENTATION_LANDSCAPE) {


                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        float density = context.getResources().getDisplayMetrics().density;

                        int adjust_width = metrics.widthPixels;
                        int adjust_height = metrics.heightPixels;

                        int new_adaptionwidth = metrics.widthPixels;
                        int new_adaptionheight = metrics.heightPixels;

                        if (metrics.widthPixels >= metrics.heightPixels) {
                            float scale = Float.valueOf(metrics.heightPixels - getMargin())
                                    / Float.valueOf(AdSize.getAdWidth(adSize));
                            new_adaptionwidth = metrics.heightPixels - getMargin();
                            new_adaptionheight = (int) (AdSize.getAdHeight(adSize) * scale);
                        } else {
                            float scale = Float.valueOf(metrics.widthPixels - getMargin())
                                    / Float.valueOf(AdSize.getAdWidth(adSize));
                            new_adaptionwidth = metrics.widthPixels - getMargin();
                            new_adaptionheight = (int) (AdSize.getAdHeight(adSize) * scale);
                        }

                        if (rinfo.adw > 0 && rinfo.adh > 0) {
                            new_adaptionwidth = rinfo.adw;
                            new_adaptionheight = rinfo.adh;
                        }

                        if (Constants.video_interstitia_full == 0) {
                            new_adaptionwidth = ScreenUtil.getScreenWidth(context);
                            new_adaptionheight = ScreenUtil.getScreenHeight(context);
                        }

                        return new FrameLayout.LayoutParams(new_adaptionwidth, new_adaptionheight, Gravity.CENTER);

                    } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        float density = context.getResources().getDisplayMetrics().density;

                        int adjust_width = (int) (AdSize.getAdWidth(adSize) * density);
                        int adjust_height = (int) (AdSize.getAdHeight(adSize) * density);

                        if (adjust_width > metrics.widthPixels) {
                            // 居然比屏幕还搞,没办法只有那这个比值适配了
                            float scale = Float.valueOf(metrics.widthPixels - 10)
                                    / Float.valueOf(AdSize.getAdWidth(adSize));
                            adjust_width = metrics.widthPixels - 10;
                            adjust_height = (int) (AdSize.getAdHeight(adSize) * scale);
                        }
                        // In portrait, positive rinfo sizes are used as raw pixel sizes,
                        // overriding the density-based size.
                        if (rinfo.adw > 0 && rinfo.adh > 0) {
                            adjust_width = rinfo.adw;
                            adjust_height = rinfo.adh;
                        }

                        return new FrameLayout.LayoutParams(adjust_width, adjust_height, Gravity.CENTER);
                    }

                } catch (Exception e) {
                }
                return super.getContentLayoutParams();
            }

            @Override
            public View getContentView(Activity activity) {
                // 返回内部内容的view
                return frontWebView;
            }

        };
        try {
            sqId = Utils.insertDownloadRecord(context, adEntity);
        } catch (Throwable e) {

        }

        Bundle bundle = new Bundle();
        if (drawable_vide_topleft_logo != 0) {
            bundle.putByteArray("video_topleft_logo",
                    PicUtils.bitmap2Bytes(PicUtils.drawableToBitamp(context.getResources().getDrawable(drawable_vide_topleft_logo))));
        }

        bundle.putInt("adw", rinfo.adw);
        bundle.putInt("adh", rinfo.adh);
        bundle.putInt("waitsec", rinfo.waitsec);
        bundle.putInt("noxy", rinfo.noxy);
        bundle.putInt("isfxy", rinfo.isfxy);
        bundle.putLong("sq_id", sqId);

        // Sets the full-screen flag for the activity under the same condition that makes the
        // landscape layout use the whole screen.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && Constants.video_interstitia_full == 0) {
            bundle.putBoolean("video_interstitia_full", true);

        }

        InterstitialAdActivity.startActivity(activity, wrapper, bundle);

        // 2. 发送展示监播
        new ReportRule.Builder().setIsfxy(adEntity.isfxy)
                .arrayList(adEntity.imp)
                .sendTypeId(523).build().sendReportTrack();

        // 3. 广告已显示，重置状态
        isLoaded = false;

        if (interstitialAdListener != null) {
            interstitialAdListener.onInterstitialAdShow();

        }


    }

    /**
     * The same build-and-show flow, but every callback goes to the state listener with the appid.
     * It writes no download record, passes no sq_id, and its layouts use a literal 55 rather than
     * getMargin().
     */
    protected void showInterstitialAd(Activity activity, AdEntity rinfo, final String appid) {
        // html变量用来存储构造的网页内容
        String html = rinfo.html;

        frontWebView = new WZAdWebView(context);
        // 设置webview广告属性
        frontWebView.setAd(rinfo);
        // webview 不支持缩放页面
        frontWebView.getSettings().setSupportZoom(false);
        // 透明背景
        frontWebView.setBackgroundColor(Color.TRANSPARENT);
        frontWebView.setWebViewClient(this.adWebClient);

        frontWebView.setInterstitialAdStateListener(appid, this.interstitialAdStateListener);
        frontWebView.setWebClick(adWebClient.callback);

        adWebClient.setAdEntity(rinfo);
        // 载入构造成的前端广告页面

        html = HtmlUtil.changeCloseTime(closeTiem, html);
        html = HtmlUtil.changeAdLogo(adLogo, html);
        frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        adEntity = rinfo;

        wrapper = new AdActivityContentWrapper() {

            @Override
            public void done() {

            }

            @Override
            public void stopContent() {
                super.stopContent();
                // Only the close callback runs here; neither the static listener nor the web view
                // is released.
                if (interstitialAdStateListener != null) {
                    interstitialAdStateListener.onInterstitialAdClose(appid);


                }
            }

            @Override
            public ViewGroup.LayoutParams getContentLayoutParams() {

                try {

                    int ori = context.getResources().getConfiguration().orientation;
                    if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        float density = context.getResources().getDisplayMetrics().density;

                        int adjust_width = metrics.widthPixels;
                        int adjust_height = metrics.heightPixels;

                        int new_adaptionwidth = metrics.widthPixels;
                        int new_adaptionheight = metrics.heightPixels;

                        if (metrics.widthPixels >= metrics.heightPixels) {
                            float scale = Float.valueOf(metrics.heightPixels - 55)
                                    / Float.valueOf(AdSize.getAdWidth(adSize));
                            new_adaptionwidth = metrics.heightPixels - 55;
                            new_adaptionheight = (int) (AdSize.getAdHeight(adSize) * scale);
                        } else {
                            float scale = Float.valueOf(metrics.widthPixels - 55)
                                    / Float.valueOf(AdSize.getAdWidth(adSize));
                            new_adaptionwidth = metrics.widthPixels - 55;
                            new_adaptionheight = (int) (AdSize.getAdHeight(adSize) * scale);
                        }

                        // Positive ad sizes are shrunk to three quarters. For example, 640x480
                        // becomes 480x360, unless the full-screen flag below replaces it.
                        if (rinfo.adw > 0 && rinfo.adh > 0) {
                            new_adaptionwidth = (int) (rinfo.adw * 0.75);
                            new_adaptionheight = (int) (rinfo.adh * 0.75);
                        }

                        if (Constants.video_interstitia_full == 0) {
                            new_adaptionwidth = ScreenUtil.getScreenWidth(context);
                            new_adaptionheight = ScreenUtil.getScreenHeight(context);
                        }

                        return new FrameLayout.LayoutParams(new_adaptionwidth, new_adaptionheight, Gravity.CENTER);

                    } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        float density = context.getResources().getDisplayMetrics().density;

                        int adjust_width = (int) (AdSize.getAdWidth(adSize) * density);
                        int adjust_height = (int) (AdSize.getAdHeight(adSize) * density);

                        if (adjust_width > metrics.widthPixels) {
                            // 居然比屏幕还搞,没办法只有那这个比值适配了
                            float scale = Float.valueOf(metrics.widthPixels - 10)
                                    / Float.valueOf(AdSize.getAdWidth(adSize));
                            adjust_width = metrics.widthPixels - 10;
                            adjust_height = (int) (AdSize.getAdHeight(adSize) * scale);
                        }
                        if (rinfo.adw > 0 && rinfo.adh > 0) {
                            adjust_width = rinfo.adw;
                            adjust_height = rinfo.adh;
                        }


                        return new FrameLayout.LayoutParams(adjust_width, adjust_height, Gravity.CENTER);
                    }
                } catch (Exception e) {
                }
                return super.getContentLayoutParams();
            }

            @Override
            public View getContentView(Activity activity) {
                // 返回内部内容的view
                return frontWebView;
            }
        };

        Bundle bundle = new Bundle();
        if (drawable_vide_topleft_logo != 0) {
            bundle.putByteArray("video_topleft_logo",
                    PicUtils.bitmap2Bytes(PicUtils.drawableToBitamp(context.getResources().getDrawable(drawable_vide_topleft_logo))));
        }

        bundle.putInt("adw", rinfo.adw);
        bundle.putInt("adh", rinfo.adh);
        bundle.putInt("waitsec", rinfo.waitsec);
        bundle.putInt("noxy", rinfo.noxy);
        bundle.putInt("isfxy", rinfo.isfxy);

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && Constants.video_interstitia_full == 0) {
            bundle.putBoolean("video_interstitia_full", true);

        }

        InterstitialAdActivity.startActivity(activity, wrapper, bundle);

        // 2. 发送展示监播
        new ReportRule.Builder().setIsfxy(adEntity.isfxy)
                .arrayList(adEntity.imp)
                .sendTypeId(523).build().sendReportTrack();

        // 3. 广告已显示，重置状态
        isLoaded = false;

        if (interstitialAdStateListener != null) {
            interstitialAdStateListener.onInterstitialAdShow(appid);

        }


    }


    /**
     * The callback of the shared adWebClient, so it runs for every page built with that client,
     * including the protected show overloads.
     */
    private class AdViewCallback implements WZAdWebViewCallback {
        @Override
        public void onPageStarted() {
        }

        @Override
        public void onWebViewLoadFinish(WebView view) {
            // This is the point where a requested ad becomes showable. It also clears
            // Request_State so the next load is accepted.
            isLoaded = true;
            adViewState = Default_State;
            if (interstitialAdListener != null) {
                interstitialAdListener.onInterstitialAdReady();
            }
        }

        @Override
        public void onWebViewClick(WebView view, boolean open) {
            try {

                // When open is true, sends a broadcast whose action string must match the
                // receiver's exactly. Any exception is only printed.
                if (open) {

                    Intent intent = new Intent();
                    intent.setAction("com.altavel.adsdk.clocseInterstitialAdActivity");
                    context.sendBroadcast(intent);


                }

            } catch (Exception e) {
                e.printStackTrace();


            }


        }


    }

    /**
     * Applies only to pages built after this call, since the value is rewritten into the HTML at
     * build time.
     */
    public void setCloseTiem(int closeTiem) {
        this.closeTiem = closeTiem;
    }


    /**
     * Applies only to pages built after this call, for the same reason as the close time.
     */
    public void setAdLogo(String adLogo) {
        this.adLogo = adLogo;
    }


    @Override
    public void onResult(Object response) {
        // 1.1 获取服务器请求返回的数据
        TaskEntity resp = (TaskEntity) response;

        // Responses for any other task id are ignored without touching adViewState.
        if (resp.taskId == Constants.MSG_REQUES_AD) {
            final AdEntity rinfo = (AdEntity) resp.outObject;
            rinfo.ad_type = "interst";
            // 错误码判断
            if (rinfo.res == 0) {

                try {
                    if (ph != null) {
                        // The no-ad values are saved before the rule check, so they are stored
                        // even if the check intercepts the ad.
                        ph.savaNoadnum(altavelSlotid, rinfo.noadnum);
                        ph.savaNoadwait(altavelSlotid, rinfo.noadwait);
                    }
                } catch (Throwable e) {

                }

                // Exactly one of intercept or adopt decides the outcome. Only adopt builds the
                // page, and adViewState then stays Request_State until that page finishes loading.
                RuleManage.getInstance().Checking(context, rinfo, new RuleCheckCallBack() {

                    @Override
                    public void intercept(ErrorCode errorCode) {
                        // On interception the state is reset and the per-appid count read by
                        // getIcont goes up by one. The current time is stored in "yyyy-M-d
                        // HH:mm:ss" form.
                        adViewState = Default_State;
                        if (interstitialAdListener != null) {
                            interstitialAdListener.onInterstitialAdFailed(errorCode.getCode());
                        }

                        if (ph != null) {
                            ph.saveIcont(altavelAppid, ph.getIcont(altavelAppid) + 1);
                            ph.saveItime(altavelAppid, Utils.getDate("yyyy-M-d HH:mm:ss"));
                        }
                    }

                    @Override
                    public void adopt() {
                        try {
                            LogUtil.d(rinfo.dplink);
                            if (!TextUtils.isEmpty(rinfo.dplink)) {
                                Intent data = new Intent(Intent.ACTION_VIEW, Uri.parse(rinfo.dplink));
                                if (Utils.deviceCanHandleIntent(context, data)) {
                                    LogUtil.d("has deep link app");
                                } else {
                                    if (TextUtils.isEmpty(rinfo.lpg) || rinfo.dplink.equalsIgnoreCase(rinfo.lpg)) {
                                        adViewState = Default_State;
                                        if (interstitialAdListener != null) {
                                            interstitialAdListener.onInterstitialAdFailed(ErrorCode.APP_NOT_FOUND.getCode());
                                        }
                                        LogUtil.d("drop it ");
                                        // This return skips loading the page, so isLoaded stays
                                        // false; the state is reset above so later loads can run.
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // An exception in the deep-link check only logs, and the ad then goes
                            // on to be built.
                            LogUtil.e(e.toString());
                        }
                        // AD数据成功获取并解析成功
                        // 在这里执行成功的逻辑
                        if (ph != null) {
                            // On success the per-appid count is reset to 0 and the stored time is
                            // cleared to an empty string.
                            ph.saveIcont(altavelAppid, 0);
                            ph.saveItime(altavelAppid, "");

                            ph.savaNoadnum(altavelSlotid, rinfo.noadnum);
                            ph.savaNoadwait(altavelSlotid, rinfo.noadwait);
                        }

                        // html变量用来存储构造的网页内容
                        String html = rinfo.html;

                        frontWebView = new WZAdWebView(context);
                        // 设置webview广告属性
                        frontWebView.setAd(rinfo);

                        // webview 不支持缩放页面
                        frontWebView.getSettings().setSupportZoom(false);

                        // 透明背景
                        frontWebView.setBackgroundColor(Color.TRANSPARENT);
                        frontWebView.setWebViewClient(adWebClient);
                        // The web view keeps this listener reference from here on, even if
                        // setInterstitialAdListener is called later.
                        frontWebView.setInterstitialAdListener(interstitialAdListener);
                        adWebClient.setAdEntity(rinfo);

                        frontWebView.setWebClick(adWebClient.callback);

                        // 载入构造成的前端广告页面
                        html = HtmlUtil.changeCloseTime(closeTiem, html);
                        html = HtmlUtil.changeAdLogo(adLogo, html);
                        frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

                        // adEntity is set after the load call has started, which is before the
                        // page can finish and mark the ad ready.
                        adEntity = rinfo;
                    }

                });


            } else {
                // 服务器返回数据错误
                // 错误处理逻辑
                adViewState = Default_State;
                if (interstitialAdListener != null) {
                    // A non-empty msg reports AD_NOT_FOUND; a null or empty msg reports
                    // FOUND_AD_ERR. In both cases the failure count goes up and the no-ad values
                    // are saved.
                    if (null != rinfo.msg && !rinfo.msg.isEmpty()) {
                        interstitialAdListener.onInterstitialAdFailed(ErrorCode.AD_NOT_FOUND.getCode());
                    } else {
                        interstitialAdListener.onInterstitialAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
                    }
                }
                try {
                    if (ph != null) {
                        ph.saveIcont(altavelAppid, ph.getIcont(altavelAppid) + 1);
                        ph.saveItime(altavelAppid, Utils.getDate("yyyy-M-d HH:mm:ss"));

                        ph.savaNoadnum(altavelSlotid, rinfo.noadnum);
                        ph.savaNoadwait(altavelSlotid, rinfo.noadwait);
                    }
                } catch (Throwable e) {

                }


            }
        }
    }

    @Override
    public void onError(Object response) {
        try {
            TaskEntity resp = (TaskEntity) response;
            // Only errors for the ad request are handled. The listener is told first, then the
            // state is reset and the failure count and time are recorded.
            if (resp.taskId == Constants.MSG_REQUES_AD) {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialAdFailed(resp.errorMsg.errorMessage);
                }
                adViewState = Default_State;
                if (ph != null) {
                    ph.saveIcont(altavelAppid, ph.getIcont(altavelAppid) + 1);
                    ph.saveItime(altavelAppid, Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * Uses the given context for the web view and the activity start, while the layout reads this
     * instance's context field. The activity starts only after the page finishes. isLoaded,
     * adViewState, the download record and the show callback are left untouched, and the outer
     * catch swallows every failure.
     */
    public void showPushInterstitialAd(final Context context, final AdEntity rinfo) {
        try {
            // html变量用来存储构造的网页内容
            String html = rinfo.html;

            frontWebView = new WZAdWebView(context);
            // 设置webview广告属性
            frontWebView.setAd(rinfo);
            // The push page gets its own client, so the shared one keeps AdViewCallback and a
            // later loadInterstitialAd still sets isLoaded and resets adViewState.
            final AdWebClient pushWebClient = new AdWebClient(context);
            pushWebClient.callback = new WZAdWebViewCallback() {

                @Override
                public void onWebViewLoadFinish(WebView view) {
                    // Built inside the load-finish callback, so this wrapper exists only once the
                    // pushed page has loaded.
                    AdActivityContentWrapper wrapperpush = new AdActivityContentWrapper() {

                        @Override
                        public void done() {

                        }

                        @Override
                        public void stopContent() {
                            super.stopContent();
                            if (interstitialAdListener != null) {
                                interstitialAdListener.onInterstitialAdClose();

                                // 释放插屏监听
                                if (interstitialAdCloseListener != null) {
                                    interstitialAdCloseListener = null;
                                }
                            }
                        }

                        @Override
                        public ViewGroup.LayoutParams getContentLayoutParams() {

                            try {

                                int ori = InterstitialAd.this.context.getResources().getConfiguration().orientation;
                                // The layout ignores rinfo's own size and uses a literal 55. In
                                // landscape it fits the configured ad size to the shorter side, as
                                // in the Activity show.
                                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                                    DisplayMetrics metrics = InterstitialAd.this.context.getResources().getDisplayMetrics();
                                    float density = InterstitialAd.this.context.getResources().getDisplayMetrics().density;

                                    int adjust_width = metrics.widthPixels;
                                    int adjust_height = metrics.heightPixels;

                                    int new_adaptionwidth = metrics.widthPixels;
                                    int new_adaptionheight = metrics.heightPixels;

                                    if (metrics.widthPixels >= metrics.heightPixels) {
                                        float scale = Float.valueOf(metrics.heightPixels - 55)
                                                / Float.valueOf(AdSize.getAdWidth(adSize));
                                        new_adaptionwidth = metrics.heightPixels - 55;
                                        new_adaptionheight = (int) (AdSize.getAdHeight(adSize) * scale);
                                    } else {
                                        float scale = Float.valueOf(metrics.widthPixels - 55)
                                                / Float.valueOf(AdSize.getAdWidth(adSize));
                                        new_adaptionwidth = metrics.widthPixels - 55;
                                        new_adaptionheight = (int) (AdSize.getAdHeight(adSize) * scale);
                                    }
                                    return new FrameLayout.LayoutParams(new_adaptionwidth, new_adaptionheight, Gravity.CENTER);

                                } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                                    DisplayMetrics metrics = InterstitialAd.this.context.getResources().getDisplayMetrics();
                                    float density = InterstitialAd.this.context.getResources().getDisplayMetrics().density;

                                    int adjust_width = (int) (AdSize.getAdWidth(adSize) * density);
                                    int adjust_height = (int) (AdSize.getAdHeight(adSize) * density);

                                    int new_adaptionwidth = adjust_width;
                                    // For example, an ad width of 400 at density 3 is 1200 > 1080,
                                    // so the width becomes 1070 and the height is the ad height
                                    // times 1070/400.
                                    if (adjust_width > metrics.widthPixels) {
                                        // 居然比屏幕还搞,没办法只有那这个比值适配了
                                        float scale = Float.valueOf(metrics.widthPixels - 10)
                                                / Float.valueOf(AdSize.getAdWidth(adSize));
                                        new_adaptionwidth = metrics.widthPixels - 10;
                                        adjust_height = (int) (AdSize.getAdHeight(adSize) * scale);
                                    }

                                    return new FrameLayout.LayoutParams(new_adaptionwidth, adjust_height, Gravity.CENTER);
                                }
                            } catch (Exception e) {
                            }
                            return super.getContentLayoutParams();
                        }

                        @Override
                        public View getContentView(Activity activity) {
                            // 返回内部内容的view
                            return frontWebView;
                        }

                    };


                    Bundle bundle = new Bundle();
                    if (drawable_vide_topleft_logo != 0) {
                        bundle.putByteArray("video_topleft_logo",
                                PicUtils.bitmap2Bytes(PicUtils.drawableToBitamp(context.getResources().getDrawable(drawable_vide_topleft_logo))));
                    }

                    // Started through startPushActivity with a plain Context, unlike the other
                    // show methods, which need an Activity.
                    InterstitialAdActivity.startPushActivity(context, wrapperpush, bundle);


                    // 2. 发送展示监播
                    new ReportRule.Builder().setIsfxy(rinfo.isfxy)
                            .arrayList(rinfo.imp)
                            .sendTypeId(523).build().sendReportTrack();
                }

                @Override
                public void onPageStarted() {

                }

                @Override
                public void onWebViewClick(WebView view, boolean open) {

                }


            };
            pushWebClient.setAdEntity(rinfo);
            // 载入构造成的前端广告页面
            frontWebView.getSettings().setSupportZoom(false);
            frontWebView.setBackgroundColor(Color.TRANSPARENT);
            // The push client is attached before the HTML is loaded so that its load-finish
            // callback receives this page.
            frontWebView.setWebViewClient(pushWebClient);
            html = HtmlUtil.changeCloseTime(closeTiem, html);
            html = HtmlUtil.changeAdLogo(adLogo, html);
            frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            adEntity = rinfo;
        } catch (Throwable e) {
        }
    }
}
