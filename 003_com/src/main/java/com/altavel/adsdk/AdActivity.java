/*
 * Shows an ad landing page in a full-screen WebView with a close button. When launched with an
 * "action" extra it instead reports the tracking URLs, hands the download to a service and exits.
 * onCreate copies the launch extras (URL, tracking lists, deep link, close-button look, act mode,
 * record id sq_id) into fields that the inner WebView clients and onDownloadStart read later. A
 * delayed handler message, timed by the "st" extra, sets isInit_OK, which gates the back key.
 * Every navigation passes through LPGClient: the deep link wins first, then APK-like or act 2
 * links start a download, and other schemes go to outside apps.
 */
package com.altavel.adsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.calbetor.utils.LogUtil;
import com.altavel.adsdk.parser.ParserTags;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.PicUtils;
import com.altavel.adsdk.utils.Utils;
import com.altavel.adsdk.webview.WZAdWebView;

import java.util.ArrayList;

/**
 * Implementing DownloadListener sends any download the page starts to onDownloadStart, which turns
 * it into a service request and closes the activity.
 */
public class AdActivity extends Activity implements DownloadListener{
    private WZAdWebView adWebView;
    ImageButton closeButton;
    FrameLayout contentLayout;
    private int btnsz,closeStyle;
    private String landingPageUrl,ad_dplink;
    private String pkg;
    /**
     * URLs from the "track" extra, reported once in onCreate.
     */
    private ArrayList<String> clickTrack = new ArrayList<String>();
    /**
     * URLs from the "kt" extra, reported only when the deep link is actually opened.
     */
    private ArrayList<String>keyTracks = new ArrayList<String>();
    /**
     * Read from the "act" extra; value 2 makes every http or https link take the download path in
     * shouldOverrideUrlLoading.
     */
    private int act;
    private Dialog mAlertDialog;
    /**
     * Record id given to DatabaseUtils.updateRecordUrl and to both download services; stays -1
     * when the intent has no "sq_id".
     */
    private long sq_id = -1L;
    /**
     * Static and volatile, so one value is shared by every instance. onCreate resets it to false,
     * and the delayed handler message or an APK link sets it to true. While it is false every back
     * press is swallowed.
     */
    private static volatile boolean isInit_OK = false;
    /**
     * Holds this activity so the inner classes can start activities and services and show toasts.
     */
    private Activity context;
    /**
     * Copied from the "dtimes" extra (0 when absent) and forwarded unchanged in every download
     * intent.
     */
    private int dtimes;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The progress feature must be requested before content is set. A failure is ignored and
        // the page still loads without the bar.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
        } catch (Throwable throwable) {}
        super.onCreate(savedInstanceState);
        context = this;
        try {
        if (getIntent().hasExtra("dtimes")) {
            dtimes = getIntent().getIntExtra("dtimes",0);
        }
        // The "action" extra selects the direct-download path. No UI is built; the "track" list is
        // reported with type id 533, the download is started and the activity finishes.
        if (getIntent().hasExtra("action")) {//直接下载
            try {
                ArrayList<String> pingstr = getIntent().getStringArrayListExtra("track");
                ReportRule reportRule = new ReportRule.Builder()
                        .setIsfxy(0)
                        .arrayList(pingstr).sendTypeId(533).build();
                reportRule.sendReportTrack();
                Intent intent = new Intent(context.getApplication(), DownloadService.class);
                intent.putExtra("action","b");
                intent.putExtra("id",getIntent().getLongExtra("id",0));
                intent.putExtra("dtimes", dtimes);
                context.getApplication().startService(intent);
                // If DownloadService is not found running right after startService, the same
                // request with the same extras is sent to gdService.
                if (!Utils.isServiceExisted(context,DownloadService.class.getName())) {
                    Intent gdServiceIntent = new Intent(context.getApplicationContext(), gdService.class);
                    gdServiceIntent.putExtra("action","b");
                    gdServiceIntent.putExtra("id",getIntent().getLongExtra("id",0));
                    gdServiceIntent.putExtra("dtimes", dtimes);
                    context.getApplicationContext().startService(gdServiceIntent);
                }
            }catch (Throwable throwable) {LogUtil.e(throwable.toString());}

            Utils.showToast(context,"正在下载中...请稍候!");
            if (!AdActivity.this.isFinishing()) AdActivity.this.finish();
            // Without this return the rest of onCreate would still build the WebView for an
            // activity that is already finishing.
            return;
        }
        // Reset here because the static flag may still be true from an earlier instance. Back
        // stays blocked until the close delay has passed.
        isInit_OK = false;
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        setProgressBarIndeterminateVisibility(true);
        setProgressBarVisibility(true);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        landingPageUrl = getIntent().getStringExtra("url");
        // Delay in seconds before the handler runs. For example, st=5 posts message 0 after 5000
        // ms, and st missing or 0 posts it at once.
        int closeDelay = getIntent().getIntExtra("st", 0);
        // Click tracking fires once per onCreate with type id 524, together with the screen sizes
        // and view location given to change_WH.
        if (getIntent().hasExtra("track")) {
            // 点击上报
            clickTrack.addAll(getIntent().getStringArrayListExtra("track"));
            ReportRule  reportRule = new ReportRule.Builder()
                    .setIsfxy(0)
                    .arrayList(clickTrack).sendTypeId(524)
                    .change_WH(Utils.getRigthWH(context),Utils.getErroWH(context),Utils.getViewLocation(adWebView))
                    .build();
            reportRule.sendReportTrack();
        }
        if (getIntent().hasExtra("kt")) {
            keyTracks.addAll(getIntent().getStringArrayListExtra("kt"));
        }
        // When non-empty, ad_dplink is tried before every URL the page later navigates to, not
        // only the first one.
        if (getIntent().hasExtra("dplink")) {
            ad_dplink = getIntent().getStringExtra("dplink");
        }
        if (getIntent().hasExtra("btnsz")) {
            btnsz = getIntent().getIntExtra("btnsz", 0);
        }
        if (getIntent().hasExtra("btnid")) {
            closeStyle = getIntent().getIntExtra("btnid", 0);
        }
        if (getIntent().hasExtra("act")) {
            act = getIntent().getIntExtra("act",0);
        }
        if (getIntent().hasExtra("sq_id")) {
            sq_id = getIntent().getLongExtra("sq_id", -1L);
        }
        FrameLayout rootLayout = new FrameLayout(this);
        contentLayout = new FrameLayout(this);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adWebView = new WZAdWebView(this);
        // The clients and download listener are attached before loadUrl, so the very first
        // navigation is already routed through LPGClient and onDownloadStart.
        adWebView.setWebViewClient(new LPGClient());
        adWebView.setWebChromeClient(new LPGWebChromeClient());
        adWebView.setDownloadListener(this);
        adWebView.loadUrl(landingPageUrl);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        contentLayout.addView(adWebView, layoutParams);

            try {
            View closeView = new ImageButton(this);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The "btnid" style picks an asset image. When that yields null, a drawn close view
            // sized from "btnsz" is used instead.
            if (null != PicUtils.loadImageFromAsserts(this,closeStyle)) {
                closeView. setBackground(PicUtils.loadImageFromAsserts(this,closeStyle));
            } else {
                closeView = Utils.getDrawCloseView(this, btnsz);
            }
            float density = dm.density;
            int margin = (int) (0 * density);
            // The default size is Constants.AD_ACTIVITY_CLOSE_BUTTON dp converted to pixels;
            // Utils.getBtnsz chooses the final side from it, the "btnsz" extra and the density.
            int defaultBtnSz = (int) (Constants.AD_ACTIVITY_CLOSE_BUTTON * density);
            int btnSz = Utils.getBtnsz(defaultBtnSz,btnsz,density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(btnSz, btnSz,
                    Gravity.RIGHT | Gravity.TOP);
            // Pinned top-right with 12 px right and top margins, not scaled by density.
            params.setMargins(margin, 12, 12, margin);
            contentLayout.addView(closeView, params);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // For "interst" ads the static close listener is called once and then
                        // cleared, so a second tap or a later instance cannot fire it again.
                        if (InterstitialAd.interstitialAdCloseListener != null
                                && getIntent().hasExtra(ParserTags.ad_type)
                                && getIntent().getStringExtra(ParserTags.ad_type).equals("interst")) {

                            InterstitialAd.interstitialAdCloseListener.onInterstitialAdClose();
                            InterstitialAd.interstitialAdCloseListener = null;
                        }
                    }catch (Throwable t) {
                        LogUtil.e(t.toString());
                    }
                    if (!isFinishing()) AdActivity.this.finish();
                }
            });

        } catch (Exception e) {
        }
        rootLayout.addView(contentLayout);
        setContentView(rootLayout);
        // Message 0 is handled by mHandler after closeDelay seconds. In the normal page flow this
        // is what re-enables the back key.
        mHandler.sendEmptyMessageDelayed(0, closeDelay * 1000L);
            // Runs last, after the content view exists, because it reads the window's decor view.
            enableSystemUIAutoDimming();
        } catch (Throwable throwable) {throwable.printStackTrace();}
    }

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs on the UI
     * thread and may change views.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        float density = dm.density;
                        int margin = (int) (0 * density);
                        // A 50 dp square pinned top-left with 15 px left and 25 px top margins.
                        int btnSz = (int) (50 * density);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(btnSz,
                                btnSz, Gravity.LEFT | Gravity.TOP);
                        params.setMargins(15, 25, margin, margin);
                        contentLayout.addView(closeButton, params);
                        contentLayout.requestLayout();
                    } catch (Exception e) {
                    } finally {
                        // Sits in finally, so back handling is enabled even if adding the button
                        // throws.
                        isInit_OK = true;
                    }
                    break;
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before isInit_OK every back press is consumed. Afterwards back first walks the WebView
        // history. For an interstitial with a pending close listener the press is still consumed,
        // so only the close button closes it. Otherwise the default back behaviour finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isInit_OK) {
                if (adWebView.canGoBack()) {
                    adWebView.goBack();
                    return false;
                }
                try {
                    if (InterstitialAd.interstitialAdCloseListener != null
                            && getIntent().hasExtra(ParserTags.ad_type)
                            && getIntent().getStringExtra(ParserTags.ad_type).equals("interst")) {
                        return false;
                    }
                }catch (Throwable t) {}
                return super.onKeyDown(keyCode, event);
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Decides per navigation whether the WebView loads the URL or the request leaves the WebView.
     */
    private class LPGClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(url);
            try {
                // The deep link is checked on every navigation. If an installed app can handle it,
                // that app opens, keyTracks is reported with type id 523 and the activity
                // finishes.
                if (!TextUtils.isEmpty(ad_dplink)) {
                    Intent dpintent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(ad_dplink));
                    if (Utils.deviceCanHandleIntent(context,dpintent)) {
                        dpintent.setAction(Intent.ACTION_VIEW);
                        dpintent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(dpintent);
                        ReportRule reportRule = new ReportRule.Builder()
                                .arrayList(keyTracks).sendTypeId(523).build();
                        reportRule.sendReportTrack();
                        if (!isFinishing()) AdActivity.this.finish();
                        return true;
                    }
                }
                Uri uri = Uri.parse(url);
                // A URL without a scheme makes this line throw. The catch below only logs it, and
                // the default WebView handling applies.
                String scheme = uri.getScheme().toLowerCase();
                if (scheme.equals("http") || scheme.equals("https")) {
                    String spath = uri.getPath().toLowerCase();
                    // A link counts as a download if its path contains ".apk", if Utils.isAPK
                    // accepts it, or if act is 2, which forces every http link into this branch.
                    if (spath.endsWith(".apk")
                            || spath.contains(".apk")
                            || Utils.isAPK(url)
                            || act == 2) {
                        // 如果是apk后缀的就下载
                        try {

                            // The URL is saved against record sq_id; the services receive only the
                            // id and the flags, not the URL.
                            DatabaseUtils.updateRecordUrl(context, url, sq_id);
                            Utils.showToast(context,"正在下载中...请稍候!");
                            Intent intent = new Intent(context.getApplication(), DownloadService.class);
                            intent.putExtra("action","b");
                            intent.putExtra("id",sq_id);
                            intent.putExtra("dtimes", dtimes);
                            intent.putExtra("isdown",true);
                            context.getApplication().startService(intent);
                            try {
                                if (!Utils.isServiceExisted(context,DownloadService.class.getName())) {
                                    Intent gdServiceIntent = new Intent(context.getApplicationContext(), gdService.class);
                                    gdServiceIntent.putExtra("action","b");
                                    gdServiceIntent.putExtra("id",sq_id);
                                    gdServiceIntent.putExtra("dtimes", dtimes);
                                    gdServiceIntent.putExtra("isdown",true);
                                    context.getApplicationContext().startService(gdServiceIntent);
                                }
                            }catch (Throwable throwable) {Log.d(this.getClass().getName(),"start download err." ,throwable);}

                            // Set before finishing, so the shared flag does not keep back blocked
                            // in another instance.
                            isInit_OK = true;
                            if (!isFinishing()) AdActivity.this.finish();
                            return false;
                        }catch (Throwable t) {
                            return false;
                        }


                    }
                    // Runs a javascript: URL over the page's img elements, then loads the
                    // requested URL itself and returns false.
                    view.loadUrl("javascript:var imgs = document.getElementsByTagName(‘img’);" +
                            "for(var i = 0; i<imgs.length; i++){" +
                            "imgs[i].style.width = ‘100%';" +
                            "imgs[i].style.height = ‘auto';" +
                            "}");
                    view.loadUrl(url);
                    return false;
                } else if (scheme.equals("tel")) {
                    Intent t = new Intent();
                    t.setAction(Intent.ACTION_VIEW);
                    t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    t.setData(Uri.parse(url));
                    context.startActivity(t);
                    return true;
                } else if (scheme.equals("sms")) {
                    Intent t = new Intent();
                    t.setAction(Intent.ACTION_VIEW);
                    t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    t.setData(Uri.parse(url));
                    context.startActivity(t);
                    return true;
                } else {
                    // Any other scheme opens in an app that handles it, and the activity then
                    // finishes. If none does, Utils.getUrlFromDepLink derives a fallback URL,
                    // which is opened only if it resolves. True is returned either way, so the
                    // WebView never loads the unknown scheme itself.
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    if (Utils.deviceCanHandleIntent(context,intent)) {
                        context.startActivity(intent);
                        if (!isFinishing()) AdActivity.this.finish();
                        return true;
                    }
                    url = Utils.getUrlFromDepLink(url);
                    Intent openBrowserIntent = new Intent();
                    openBrowserIntent.setAction(Intent.ACTION_VIEW);
                    openBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openBrowserIntent.setData(Uri.parse(url));
                    if (Utils.deviceCanHandleIntent(context,openBrowserIntent)) {
                        context.startActivity(openBrowserIntent);
                    }
                    return true;
                }
            } catch (Exception e) {
                LogUtil.e(e.toString());
            }
            // Reached only after an exception in the branches above.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Answers page dialogs, mirrors title and progress into the window, and asks the user about
     * geolocation.
     */
    private class LPGWebChromeClient extends WebChromeClient {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // isDestroyed needs API 17, which the TargetApi marks. A dialog is never shown on a
            // dead window.
            if (isDestroyed() ||isFinishing()) return true;
            mAlertDialog = new AlertDialog.Builder(AdActivity.this)
                    .setMessage(message)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .create();
            mAlertDialog.show();
            // Confirmed at once, so the page script resumes without waiting; the OK button only
            // closes the dialog. The dialog is kept in mAlertDialog so onDestroy can dismiss it.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            // Confirm and prompt dialogs are accepted immediately with no UI shown.
            result.confirm();
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, final JsPromptResult result) {
            result.confirm();
            return super.onJsPrompt(view, url, message, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            AdActivity.this.setTitle(title);
            super.onReceivedTitle(view, title);

        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Drives the window progress bar requested in onCreate.
            AdActivity.this.setProgress(progress);
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // A finishing activity denies the request at once, without remembering it.
            if (isFinishing()) {
                callback.invoke(origin, false, false);
                return;
            }
            // Every branch passes false for retain, so a grant covers this request only.
            // Cancelling the dialog counts as a denial.
            new AlertDialog.Builder(AdActivity.this)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton("允许",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, true, false);
                                }
                            })
                    .setNegativeButton("拒绝",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, false, false);
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void enableSystemUIAutoDimming (){
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                final Handler handler = new Handler(Looper.getMainLooper());
                final Runnable dimmingRunnable = new Runnable(){
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void run() {
                        try {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                        }catch (Throwable throwable) {}
                    }
                };

                handler.post(dimmingRunnable);
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Only the exact VISIBLE value (0) triggers re-dimming; any other
                        // combination of flags is left alone.
                        if(visibility == View.SYSTEM_UI_FLAG_VISIBLE){
                            handler.postDelayed(dimmingRunnable, 2000);
                        }
                    }
                });
            }




        }catch (Throwable throwable) {

        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        try {

            DatabaseUtils.updateRecordUrl(context, url, sq_id);
            Intent intent = new Intent(context.getApplication(), DownloadService.class);
            intent.putExtra("action","b");
            intent.putExtra("id",sq_id);
            intent.putExtra("dtimes", dtimes);
            intent.putExtra("isdown",true);
            context.getApplication().startService(intent);
            if (!Utils.isServiceExisted(context,DownloadService.class.getName())) {
                Intent gdServiceIntent = new Intent(context.getApplicationContext(), gdService.class);
                gdServiceIntent.putExtra("action","b");
                gdServiceIntent.putExtra("id",sq_id);
                gdServiceIntent.putExtra("dtimes", dtimes);
                gdServiceIntent.putExtra("isdown",true);
                context.getApplicationContext().startService(gdServiceIntent);
            }

        }catch (Throwable throwable) {Log.d(this.getClass().getName(),"start download err." ,throwable);}
        Utils.showToast(context,"正在下载中...请稍候!");
        if (!isFinishing()) AdActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is cleared and destroyed and the field nulled, and the alert dialog is
        // dismissed, so none outlive the window. Any failure is ignored, so super.onDestroy always
        // runs.
        try {
            if (null != adWebView) {
                adWebView.clearHistory();
                adWebView.clearCache(true);
                adWebView.destroy();
                adWebView = null;
            }
            if (null!= mAlertDialog) {
                mAlertDialog.dismiss();
            }
        } catch (Throwable t) {}
        super.onDestroy();
    }
}
