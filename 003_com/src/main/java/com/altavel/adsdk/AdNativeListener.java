/*
 * Callback pair through which AdNative reports a received ad or a failure message.
 */
package com.altavel.adsdk;

import com.altavel.adsdk.info.NativeAdInfo;

public interface AdNativeListener {
	void onAdRecieved(String msg, NativeAdInfo adInfo);
	void onAdFailed(String msg);
}
