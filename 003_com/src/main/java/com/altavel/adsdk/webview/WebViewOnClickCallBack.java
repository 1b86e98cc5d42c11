package com.altavel.adsdk.webview;

import android.view.View;

import java.util.ArrayList;

/**
 * clickedUrl is the address clicked; adActionS lists every address that can respond to a click.
 */
public interface WebViewOnClickCallBack {
    /**
     * 广告点击回调
     *
     * @param view       点击事件发自子view
     * @param adActionS  所有可响应点击事件的地址
     * @param clickedUrl 点击事件所指地址
     */
    void onWebViewClick(View view, ArrayList<String> adActionS, String clickedUrl);
}
