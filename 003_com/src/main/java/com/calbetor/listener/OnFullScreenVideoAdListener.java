/*
 * Reports a full-screen video ad's readiness, display, clicks, completion, close and failure.
 * Close hands over the BaseActivity concerned, and click passes a boolean named complete.
 */
package com.calbetor.listener;

import com.calbetor.activity.BaseActivity;

/**
 * Host callbacks of a full-screen video ad.
 */
public interface OnFullScreenVideoAdListener {
    void onFullScreenVideoAdReady();

    void onFullScreenVideoAdShow();

    void onFullScreenVideolAdClick(boolean complete);

    void onFullScreenVideoAdClose(BaseActivity baseActivity);

    void onFullScreenVideoAdComplete();

    void onFullScreenVideoAdFail(String message);
}
