/*
 * Host-facing video callbacks; each one carries the app id so that one listener can tell several
 * ads apart, and a failure also carries a code string.
 */
package com.altavel.adsdk.imp;

/**
 * Host callbacks of a video ad; appid names the ad's app id.
 */
public interface OnVideoAdStateListener {
    void onVideoAdReadySuccess(String appid);

    void onVideoAdStart(String appid);

    void onVideoAdProgress(int position, int duration, String appid);

    void onVideoAdComplete(String appid);

    void onVideoAdClose(String appid);

    void onVideoAdFailed(String code, String appid);
}
