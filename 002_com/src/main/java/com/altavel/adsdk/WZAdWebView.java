/*
 * Shows one ad's HTML in a WebView, exposes a JavaScriptInterface bridge named "wzad", and records
 * where each touch went down and came up. Those points are written into the ad's landing URL and
 * sent with click reports. setAd must run before a touch ends, because ACTION_UP rewrites ad.lpg
 * through replace. The bridge calls back onWebViewClick with tracking URLs, which are filtered and
 * reported with the stored coordinates. The listener setters only forward their values to the
 * bridge.
 */
package com.altavel.adsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;

import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

public class WZAdWebView extends WZWebView implements WebViewOnClickCallBack, DownloadListener {
    /**
     * Bridge built in the constructor; setAd and the listener setters pass their values to it, and
     * it receives the four touch coordinates on every ACTION_UP.
     */
    JavaScriptInterface jsAgent;
    @SuppressWarnings("unused")
    float dx, dy, ux, uy;
    public AdEntity ad;
    /**
     * Optional receiver told, on each touch release, whether the gesture counted as a tap.
     */
    private WZAdWebViewCallback webClick;

    @SuppressWarnings("deprecation")
    public WZAdWebView(Context context) {
        super(context);
        setAnimationCacheEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setAnimationCacheEnabled(true);
        setDrawingCacheEnabled(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(true);
        setVerticalScrollbarOverlay(true);

        // Cookies are accepted process-wide through the shared CookieManager, not just for this
        // view.
        CookieManager.getInstance().setAcceptCookie(true);

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");//设置文字编码

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSaveFormData(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLightTouchEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);//开启本地DOM存储
        webSettings.setDatabaseEnabled(true);
        // A database path is set only before KitKat, built from the app's own package directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String dir = "/data/data/" + context.getPackageName() + "/databases/";
            webSettings.setDatabasePath(dir);
        }
        webSettings.setAppCacheMaxSize(80 * 1024 * 1024);//设置缓存大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setScrollBarSize(2);
        }

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
        SDKLog.e(this.getClass().getName(), "xxxxx-初始化JavaScriptInterface");
        jsAgent = new JavaScriptInterface(context);
        // Before Android 4.2 a page's script can reach any public method of the bridge by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addJavascriptInterface(jsAgent, "wzad");
        }
        // This view is the bridge's click callback, so reports coming from the page arrive in
        // onWebViewClick.
        jsAgent.setWebViewOnClickCallBack(this);
        // Downloads started by the page reach onDownloadStart, which only logs their details and
        // fetches nothing.
        setDownloadListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dx = event.getX();
                dy = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // Release completes the gesture: the landing URL gets the coordinates substituted, and
            // the bridge receives the same four values.
            case MotionEvent.ACTION_UP:
                ux = event.getX();
                uy = event.getY();
                ad.lpg = replace(ad.lpg);
                jsAgent.setTouchCoordinate(dx, dy, ux, uy);
                SDKLog.e("WZAdWebView:", "replace-lpg坐标替换:" + ad.lpg);
                break;
        }
        return super.onTouchEvent(event);
    }

    String replace(String lpg) {
        // A tap means both axes moved at most 100 pixels; e.g. down (10,10) and up (60,150) gives
        // a vertical move of 140, so isClick is false. The callback runs before Utils.replaceXY
        // builds the new URL.
        boolean isClick = Math.abs(dx - ux) > 100 || Math.abs(dy - uy) > 100 ? false : true;
        if (webClick != null) {
            webClick.onWebViewClick(WZAdWebView.this, isClick);
        }
        SDKLog.e(this.getClass().getName(), "replace-坐标" + dx + ":" + dy + ":" + ux + ";" + uy);
        return Utils.replaceXY(lpg, dx, dy, ux, uy, this.getClass().getName());
    }

    public void setBannerListener(AdBannerListener bannerListener) {
        if (jsAgent != null) {
            jsAgent.setBannerListener(bannerListener);
        }
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        if (jsAgent != null) {
            jsAgent.setInterstitialAdListener(listener);
        }
    }

    public void setSplashListener(SplashAdListener splashListener) {
        if (jsAgent != null) {
            jsAgent.setSplashAdListener(splashListener);
        }
    }

    public void setInterstitialAdStateListener(String appId, InterstitialAdStateListener listener) {
        if (jsAgent != null) {
            jsAgent.setInterstitialAdStateListener(appId, listener);
        }
    }

    /**
     * ad is stored only while jsAgent exists, so this view and the bridge always hold the same
     * AdEntity object.
     */
    public void setAd(AdEntity currentAd) {
        if (jsAgent != null) {
            this.ad = currentAd;
            jsAgent.setAd(currentAd);
        }
    }

    @Override
    public void onWebViewClick(final ArrayList<String> arrayList) {
        // Tracking URLs from the page are filtered by Utils.filterClickData against
        // Constants.click_send, then reported with send type 524 and the last gesture's
        // coordinates.
        ArrayList<String> filterData = Utils.filterClickData(arrayList, Constants.click_send);
        new ReportRule.Builder().arrayList(filterData).sendTypeId(524).ClickXY(dx, dy, ux, uy)
                .build().sendReportTrack();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        SDKLog.e("onDownloadStart", url + " " + userAgent + " " + contentDisposition + " " + mimetype + " " + contentLength);
    }

    /**
     * Passing null turns off the tap notifications sent from replace.
     */
    public void setWebClick(WZAdWebViewCallback webClick) {
        this.webClick = webClick;
    }
}
