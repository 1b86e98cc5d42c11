/*
 * Answers connectivity questions from DeviceInfo.getNetWorkState, read again on every call: any
 * state but 0 counts as connected, 1 as wifi and 2 as mobile. One instance holds the application
 * context.
 */
package com.altavel.adsdk.utils;

import android.content.Context;

import com.altavel.adsdk.info.DeviceInfo;

public class NetworkUtil {

	private static NetworkUtil instance;
	private final Context context;

	private NetworkUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized NetworkUtil getInstance(Context context) {
		if (instance == null)
			instance = new NetworkUtil(context);
		return instance;
	}

	public boolean isConnected() {
		return DeviceInfo.getNetWorkState(context) != 0;
	}

	public boolean isWifiConnected() {
		return DeviceInfo.getNetWorkState(context) == 1;
	}

	public boolean isMobileConnected() {
		return DeviceInfo.getNetWorkState(context) == 2;
	}
}
