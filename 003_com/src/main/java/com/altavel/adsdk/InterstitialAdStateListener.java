package com.altavel.adsdk;

public interface InterstitialAdStateListener {
    public void onInterstitialAdReady(String s);

    public void onInterstitialAdShow(String s);

    public void onInterstitialAdClick(String s);

    public void onInterstitialAdFailed(String s, String e);

    public void onInterstitialAdClose(String s);
}
