/*
 * Caches the host app's label, package name, version and first-install time in static fields once
 * per process. It also builds a JSONObject of those values under short keys and stores the cache
 * and files directory paths.
 */
package com.altavel.adsdk.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.altavel.adsdk.Constants;

import org.json.JSONObject;

public class AppInfo {

	public static String appName = "";
	public static String versionName = "";
	public static String packageName = "";
	public static int versionCode = 0;
	public static long installTime = 0;
	public static String packageCacheDir = null;
	public static String packageDataDir = null;
	private static boolean isInited = false;
	public static JSONObject app;

	public static  final boolean initAppInfo(Context context) {

		// Later calls return at once, so values are read only on the first call.
		if (isInited)
			return isInited;
		PackageManager pm = context.getPackageManager();
		try {
			appName = context.getApplicationInfo().loadLabel(pm).toString();
			packageName = context.getPackageName();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			installTime = packageInfo.firstInstallTime;
			app=new JSONObject();
			app.put("an",appName);
			app.put("pkg",packageName);
			app.put("ver",versionName);
			app.put("vc",versionCode);
			app.put("ist",installTime);
			app.put(Constants.ISGDT,1);
		} catch (Exception e) {

		}

		// These are set even if the lookups above threw, and isInited becomes true either way, so
		// the method always returns true.
		packageCacheDir = context.getCacheDir().getAbsolutePath();
		packageDataDir = context.getFilesDir().getAbsolutePath();
		isInited = true;
		return isInited;
	}

}
