package com.altavel.adsdk;

public interface InterstitialAdStateListener {
    public void onInterstitialAdReady(String appid);

    public void onInterstitialAdShow(String appid);

    public void onInterstitialAdClick(String appid);

    public void onInterstitialAdFailed(String error, String appid);

    public void onInterstitialAdClose(String appid);
}
