/*
 * Callbacks through which a banner reports its show, click and error events to the host.
 */
package com.altavel.adsdk;

public interface AdBannerListener {

	/**
	 * The banner has started showing an ad; info is the AdView that shows it.
	 */
	public void onAdShow(Object info);

	public void onAdClick();

	public void onAdError(String error);
}
