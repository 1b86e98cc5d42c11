/*
 * Bridges a WebView-rendered ad to native code: page script calls the @JavascriptInterface methods
 * to report impressions, clicks and splash dismissal. Impression URLs arrive as one string joined
 * by "@@", are split, filtered through Utils.filterImpData against Constants.imp_send, and queued
 * for sending. A click notifies whichever banner, splash or interstitial listeners were set, then
 * acts on the AdEntity given by setAd. When its clktype is 1, the landing address is fetched first
 * and the onResult or onError callback opens the click; otherwise it opens at once. setAd must be
 * called before a click arrives, because the click path reads its fields.
 */
package com.altavel.adsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.parser.GdtParser;
import com.altavel.adsdk.utils.AppUtils;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class JavaScriptInterface implements TaskEntity.OnResultListener {
    private Context mContext;

    private AdBannerListener adBannerListener;

    private SplashAdListener splashAdListener;

    private InterstitialAdListener interstitialAdListener;

    /**
     * Receives the click URL split on "@@", and only after openMethod has finished its action
     * without throwing.
     */
    private WebViewOnClickCallBack webViewOnClickCallBack;

    public void setWebViewOnClickCallBack(WebViewOnClickCallBack webViewOnClickCallBack) {
        this.webViewOnClickCallBack = webViewOnClickCallBack;
    }

    private AdNativeListener adNativeListener;

    /**
     * Decides what a click does through clktype, act, lpg, dplink, pkg and the tracking lists;
     * onResult rewrites several of these fields in place before opening.
     */
    private AdEntity ad;

    /**
     * 下载服务的Binder
     */
    private DownloadService.DownloadBinder mDownloadBinder;

    public JavaScriptInterface(Context context) {
        mContext = context;
    }

    public void setBannerListener(AdBannerListener adBannerListener) {
        this.adBannerListener = adBannerListener;
    }

    public void setSplashAdListener(SplashAdListener splashAdListener) {
        this.splashAdListener = splashAdListener;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }

    public void setAdNativeListener(AdNativeListener adNativeListener) {
        this.adNativeListener = adNativeListener;
    }

    public void setAd(AdEntity ad) {
        this.ad = ad;
    }

    @JavascriptInterface
    public void setShowUrl(String showUrl) {
        SDKLog.e("JavaScriptInterface--------->", "setShowUrl "+ showUrl);
        try {
            ArrayList<String> showList = new ArrayList<String>();
            // StringTokenizer treats each character of the delimiter as a separator and drops
            // empty tokens, so "a@@b" gives [a, b] and a single "@" also splits.
            StringTokenizer st = new StringTokenizer(showUrl, "@@");
            while (st.hasMoreTokens()) {
                showList.add(st.nextToken());
            }
            SDKLog.e("info", "JavaScriptInterface--------->过滤前showList.size "+  showList.size());
            // Only entries that Utils.filterImpData keeps against Constants.imp_send reach
            // sendTrack; an empty result sends nothing.
            showList = Utils.filterImpData(showList, Constants.imp_send);
            SDKLog.e("info", "JavaScriptInterface--------->过滤后showList.size "+  showList.size());
            sendTrack(showList);
        } catch (Exception e) {
        }

    }


    /**
     * Bound right after each startService call in openMethod; onServiceConnected stores the binder
     * and onServiceDisconnected clears it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadBinder = (DownloadService.DownloadBinder) service;
            // The download runs as a started service: the binding is released at once, so no click keeps one.
            mContext.getApplicationContext().unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadBinder = null;
        }
    };

    /**
     * Holds the URL from the most recent adWebClick so that the asynchronous landing request's
     * onResult or onError can open it later; a newer click that arrives before the reply
     * overwrites it.
     */
    private String clickUrl;

    @JavascriptInterface
    public void adWebClick(String url) {
        clickUrl = url;
        SDKLog.e("JavaScriptInterface--------->", "adWebClick "+ url);
            if(adBannerListener!=null){
                adBannerListener.onAdClick();
            }
            if(splashAdListener!=null){
                splashAdListener.onSplashAdClick();
            }
            if(interstitialAdListener!=null){
                interstitialAdListener.onInterstitialAdClick();
            }

        changeUrlAndLpgByClikType(url);


    }

    /**
     * 根据类型选择打开链接
     */
    private void changeUrlAndLpgByClikType(String url) {
        SDKLog.e("clktype","ad.clktype ----:" +ad.clktype);
        // With clktype 1 the open is deferred: ad.lpg is requested at the head of the HttpUtil
        // queue and parsed by GdtParser, with this object as the listener. Every other value opens
        // immediately with the page's URL.
        if (ad.clktype == 1) {
            HttpUtil.AddTaskToQueueHead(ad.lpg, Constants.MSG_REQUES_LPG,new GdtParser(),this);


        } else {
            openMethod(url);
        }
    }

    /**
     * 正常的按钮打开方式
     */
    private void openMethod(String url) {
        // ad.act selects the action: 1 opens a page, or downloads when lpg looks like an APK; 2
        // always downloads; 3 launches the installed package or downloads it; 4 hands lpg to any
        // VIEW handler. Any other value performs no action but still reports the click. Any
        // exception is caught and printed, and it also skips the click callback.
        try {
            String lpg = ad.lpg;
            if (ad.act == 1) { // 打开网页
                // 如果打开的是下载页
                if (lpg.endsWith("apk") || lpg.contains(".apk")) {
                    // The database record id is the only download detail sent to the service, as
                    // the "id" extra; binding after startService delivers the binder, which the
                    // connection releases at once.
                    long id = insertDownloadRecord(ad);
                    Intent intent = new Intent(mContext.getApplicationContext(),
                            DownloadService.class);
                    intent.putExtra("action", "b");
                    intent.putExtra("id", id);
                    mContext.getApplicationContext().startService(intent);
                    mContext.getApplicationContext().bindService(intent, mConnection,
                            Context.BIND_AUTO_CREATE);
                    Utils.showToast(mContext, "正在下载中...请稍候!");

                } else {
                    String dplink = ad.dplink;//DeepLink地址
                    // A non-empty deep link is tried first. If no installed app resolves it, the
                    // landing page opens in AdActivity with the same extras, so the click still
                    // lands somewhere.
                    if (!TextUtils.isEmpty(dplink)) {
                        Intent nintent = new Intent(Intent.ACTION_VIEW, Uri.parse(dplink));
                        if (Utils.deviceCanHandleIntent(mContext, nintent)) {
                            mContext.startActivity(nintent);
                        } else {
                            Intent intent = new Intent(mContext, AdActivity.class);
                            intent.putExtra("url", lpg);
                            intent.putExtra(ParserTags.st, ad.st);
                            // Each tracking list is added only when it is non-empty, so for an
                            // empty list the receiving activity finds no extra at all.
                            if (!ad.downsucc.isEmpty()) {
                                intent.putExtra(ParserTags.downsucc, ad.downsucc);
                            }
                            if (!ad.installsucc.isEmpty()) {
                                intent.putExtra(ParserTags.installsucc, ad.installsucc);
                            }
                            if (!ad.appactive.isEmpty()) {
                                intent.putExtra(ParserTags.appactive, ad.appactive);
                            }
                            if (ad.kt.size() > 0) {
                                intent.putExtra("kt", ad.kt);
                            }
                            mContext.startActivity(intent);
                        }
                    } else {
                        // 普通网页打开
                        Intent intent = new Intent(mContext, AdActivity.class);
                        intent.putExtra("url", lpg);
                        intent.putExtra(ParserTags.st, ad.st);
                        if (ad.kt.size() > 0) {
                            intent.putExtra("kt", ad.kt);
                        }
                        if (!ad.downsucc.isEmpty()) {
                            intent.putExtra(ParserTags.downsucc, ad.downsucc);
                        }
                        if (!ad.installsucc.isEmpty()) {
                            intent.putExtra(ParserTags.installsucc, ad.installsucc);
                        }
                        if (!ad.appactive.isEmpty()) {
                            intent.putExtra(ParserTags.appactive, ad.appactive);
                        }
                        mContext.startActivity(intent);
                    }

                }
            } else if (ad.act == 2) { // 强制在后台下载
                long id = insertDownloadRecord(ad);
                Intent intent = new Intent(mContext.getApplicationContext(),
                        DownloadService.class);
                intent.putExtra("action", "b");
                intent.putExtra("id", id);
                mContext.getApplicationContext().startService(intent);
                mContext.getApplicationContext().bindService(intent, mConnection,
                        Context.BIND_AUTO_CREATE);
                Utils.showToast(mContext, "正在下载中...请稍候!");
            } else if (ad.act == 3) { // 打开应用

                if (AppUtils.isPkgInstalled(mContext,
                        ad.pkg)) {
                    Intent intent = mContext.getPackageManager()
                            .getLaunchIntentForPackage(ad.pkg);
                    // NEW_TASK lets the launch intent start from a Context that is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    long id = insertDownloadRecord(ad);
                    Intent intent = new Intent(mContext.getApplicationContext(),
                            DownloadService.class);
                    intent.putExtra("action", "b");
                    intent.putExtra("id", id);
                    mContext.getApplicationContext().startService(intent);
                    mContext.getApplicationContext().bindService(intent, mConnection,
                            Context.BIND_AUTO_CREATE);
                    Utils.showToast(mContext, "正在下载中...请稍候!");
                }

            } else if (ad.act == 4) {
                Intent intent = new Intent();
                // Any app that handles VIEW for lpg may open it, for example a browser or market
                // app for the given scheme.
                intent.setAction("android.intent.action.VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(ad.lpg));
                mContext.startActivity(intent);
            }

            // Uses the same "@@" splitting as setShowUrl, so the callback gets the click URL as a
            // list of tracking addresses.
            if (webViewOnClickCallBack != null) {
                ArrayList<String> clickList = new ArrayList<String>();
                StringTokenizer st = new StringTokenizer(url, "@@");
                while (st.hasMoreTokens()) {
                    clickList.add(st.nextToken());
                }
                webViewOnClickCallBack.onWebViewClick(clickList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入一条下载记录
     *
     * @return 记录ID
     */
    public long insertDownloadRecord(AdEntity info) {

        // List fields are flattened with Utils.list2String so the record holds only strings; the
        // id returned by DatabaseUtils is what DownloadService receives.
        Record record = new Record();
        record.setUrl(info.lpg);
        record.setPkgName(info.pkg);
        record.setCname(Utils.list2String(info.cname));
        record.setIaction(info.iaction);
        record.setDownsucc(Utils.list2String(info.downsucc));
        record.setInstallsucc(Utils.list2String(info.installsucc));
        record.setAppactive(Utils.list2String(info.appactive));
        record.setApkmd5(info.md5);
        record.setSin(info.sin);
        record.setRpt(info.rpt);
        record.setAppname(info.appname);
        record.setAppicon(info.appicon);

        return DatabaseUtils.insertRecord(mContext, record);
    }

    @Override
    public void onResult(Object result) {
        TaskEntity taskEntity = (TaskEntity) result;
        if (Constants.MSG_REQUES_LPG == taskEntity.taskId) {
            GdtEntity entity = ((GdtEntity) taskEntity.outObject);
            SDKLog.e("clktype","替换前 ----:" +clickUrl.toString());
            if (!TextUtils.isEmpty(entity.getRet()) && entity.getRet().equals("0") && !TextUtils.isEmpty(entity.getClickid())) {
                SDKLog.e("clktype","-----  替换 ----:" );
                clickUrl = clickUrl.replaceAll("__CLICK_ID__", entity.getClickid());

                ad.downsucc =  Utils.replaceClickId(ad.downsucc,entity.getClickid());
                ad.installsucc =  Utils.replaceClickId(ad.installsucc,entity.getClickid());
                ad.appactive =  Utils.replaceClickId(ad.appactive,entity.getClickid());
                ad.lpgclick =  Utils.replaceClickId(ad.lpgclick,entity.getClickid());
                ad.lpgclose =  Utils.replaceClickId(ad.lpgclose,entity.getClickid());

                // openMethod reads ad.lpg, so from here the click goes to the resolved dstlink
                // rather than the address that was requested.
                ad.lpg = entity.getDstlink();
            }


            SDKLog.e("clktype","替换后 ----:" +clickUrl.toString());

            openMethod(clickUrl);

        }
    }

    @Override
    public void onError(Object result) {
        // A failed landing request still opens the click, with ad untouched and "__CLICK_ID__"
        // left in place.
        TaskEntity entity = (TaskEntity) result;
        if (Constants.MSG_REQUES_LPG == entity.taskId) {
            SDKLog.e("clktype","请求出错直接打开 ----:" );
            openMethod(clickUrl);
        }
    }

    /**
     * 异步发送统计
     */
    public void sendTrack(ArrayList<String> url) {
        SDKLog.e("info", "JavaScriptInterface--js setShowUrl--显示上报--");
        try {
            for (String showUrl : url
                 ) {
                SDKLog.e("info", "JavaScriptInterface--js setShowUrl--显示上报url:--" + showUrl);
                HttpUtil.AddTaskToQueueHead(showUrl, Constants.MSG_TRACK,
                        new ClickParser(), null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void splashDismiss() {
        if (splashAdListener != null) {
            splashAdListener.onSplashAdDismiss();
        }

        SDKLog.e("JavaScriptInterface--------->", "splashClose" );

    }

    @JavascriptInterface
    public void splashFinish() {
        if (splashAdListener != null) {
            splashAdListener.onSplashAdDismiss();
        }
        SDKLog.e("JavaScriptInterface--------->", "splashFinish" );

    }


}
