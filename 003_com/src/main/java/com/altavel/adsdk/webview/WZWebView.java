/*
 * Builds a WebView whose settings are fixed once at construction: normal render priority,
 * JavaScript and plugins on, and a default zoom picked from the screen density stored in
 * DeviceInfo.
 */
package com.altavel.adsdk.webview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.altavel.adsdk.info.DeviceInfo;

class WZWebView extends WebView {

    WZWebView(Context context) {
        super(context);
        getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        // 支持js
        getSettings().setJavaScriptEnabled(true);
        // 支持插件
        getSettings().setPluginState(WebSettings.PluginState.ON);

        // 按屏幕密度设置默认缩放
        WebSettings.ZoomDensity density;
        // The density is read when the view is built. A 240 dpi screen maps to FAR, and any
        // density not listed, such as 320, falls through to MEDIUM.
        switch (DeviceInfo.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                density = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                density = WebSettings.ZoomDensity.CLOSE;
                break;
            default:
                density = WebSettings.ZoomDensity.MEDIUM;
        }
        getSettings().setDefaultZoom(density);
    }

}
