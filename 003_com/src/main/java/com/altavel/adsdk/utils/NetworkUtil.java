package com.altavel.adsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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

	private NetworkInfo getActive() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo();
		} catch (Throwable t) {
			return null;
		}
	}

	public boolean isConnected() {
		NetworkInfo info = getActive();
		return info != null && info.isConnected();
	}

	public boolean isWifiConnected() {
		NetworkInfo info = getActive();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isMobileConnected() {
		NetworkInfo info = getActive();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
