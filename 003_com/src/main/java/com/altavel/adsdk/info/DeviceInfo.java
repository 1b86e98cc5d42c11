/*
 * Collects device facts into static fields shared by the SDK: screen size and density, a user
 * agent, and a JSON object of hardware, OS, network and operator values. initDeviceInfo must run
 * first, since until then device is null and the screen size is 0. The lookup helpers swallow
 * every error and fall back to "" or 0 instead of throwing.
 */
package com.altavel.adsdk.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.calbetor.utils.LogUtil;

import org.json.JSONObject;

import java.util.Calendar;

public class DeviceInfo {

	public static JSONObject device;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;
	/**
	 * Starts as the JVM's http.agent, or "" if that is unset, and is replaced by the WebView
	 * default when initDeviceInfo can get it; ReportRule sends it as its user-agent header.
	 */
	public static String USER_AGENT = System.getProperty("http.agent", "");

	/**
	 * Rebuilds device on every call, so the network state in it is current. A missing phone
	 * permission leaves ime empty.
	 */
	public static final boolean initDeviceInfo(Context context) {
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			densityDpi = dm.densityDpi;
			// A separate try, so that a WebView failure keeps the old agent and device is still
			// built.
			try {
				USER_AGENT = WebSettings.getDefaultUserAgent(context);
			} catch (Throwable t) {
				LogUtil.e(t.toString());
			}
			// Filled in a local and published only when complete, so readers never see a
			// half-built object.
			JSONObject d = new JSONObject();
			d.put("ime", getImei(context));
			d.put("mdl", Build.MODEL);
			d.put("brd", Build.BRAND);
			d.put("ov", Build.VERSION.RELEASE);
			d.put("sw", screenWidth);
			d.put("sh", screenHeight);
			d.put("net", getNetWorkState(context));
			d.put("opt", getOperator(context));
			device = d;
			return true;
		} catch (Throwable t) {
			// On failure device keeps its previous value, which may be null, and false is
			// returned.
			LogUtil.e(t.toString());
			return false;
		}
	}

	private static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can return null, for example on a device without telephony; that is
			// turned into "".
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Throwable t) {
			// no READ_PHONE_STATE permission, or no phone
			return "";
		}
	}

	/**
	 * The operator's MCC+MNC (e.g. "46000"), "" when there is no SIM.
	 */
	public static String getOperator(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String op = tm.getSimOperator();
			return op == null ? "" : op;
		} catch (Throwable t) {
			return "";
		}
	}

	/**
	 * 0 no network, 1 wifi, 2 mobile data, 3 other.
	 */
	public static int getNetWorkState(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A network that exists but is not yet connected counts as no network.
			if (info == null || !info.isConnected())
				return 0;
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				return 1;
			if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				return 2;
			return 3;
		} catch (Throwable t) {
			// Any error, such as a missing network-state permission, counts as no network.
			return 0;
		}
	}

	/**
	 * Day of the year, 1 to 366.
	 */
	public static int getToday() {
		// Uses the default time zone and calendar, so the value changes at local midnight.
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	}
}
