/*
 * Receives load-finish, page-start and click notifications from an ad WebView.
 */
package com.altavel.adsdk.webview;

import android.webkit.WebView;

public interface WZAdWebViewCallback {
    void onWebViewLoadFinish(WebView view);
    void onWebViewClick(WebView mWebView, boolean isClick);
    void onPageStarted();
}
