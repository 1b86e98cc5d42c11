/*
 * Callbacks for interstitial ad events; an implementer must supply all five methods.
 */
package com.altavel.adsdk;

public interface InterstitialAdListener {
	
	public void onInterstitialAdReady();
	
	public void onInterstitialAdShow();
	
	public void onInterstitialAdClick();

	/**
	 * The only callback carrying data, an error description string.
	 */
	public void onInterstitialAdFailed(String error);
	
	public void onInterstitialAdClose();
}
