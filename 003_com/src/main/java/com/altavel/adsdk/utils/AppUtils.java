/*
 * Static helpers over PackageManager. The manifest lookups read the given package's declared
 * providers, services and activities and compare them with RuleManage's names, returning "" when
 * nothing matches or the lookup fails. installApk builds a view intent of the apk type through
 * getIntent, which uses a content URI from the host's provider on Android 7 and later and a file
 * URI before that.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.altavel.adsdk.basic.RuleManage;
import com.calbetor.utils.LogUtil;

import java.io.File;

/**
 * Package checks: installed apps, what the host's manifest declares, downloaded apks and their
 * install intent.
 */
public class AppUtils {

	public static boolean isPkgInstalled(Context context, String pkg) {
		// Null and empty names return false without asking PackageManager.
		if (pkg == null || pkg.isEmpty())
			return false;
		try {
			// A missing package makes getPackageInfo throw NameNotFoundException, which the catch
			// turns into false.
			return context.getPackageManager().getPackageInfo(pkg, 0) != null;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Same result as isPkgInstalled.
	 */
	public static boolean hasPkg(Context context, String pkg) {
		return isPkgInstalled(context, pkg);
	}

	/**
	 * The declared FileProvider authority that contains RuleManage.FP_UN or FP_JN, "" if none.
	 */
	public static String getProviderAuthority(Context context, String pkg) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PROVIDERS);
			if (info.providers != null) {
				for (ProviderInfo p : info.providers) {
					// The first match in declaration order wins, and because this is a substring
					// test an authority with extra text around the name also matches.
					if (p.authority != null && (p.authority.contains(RuleManage.FP_UN) || p.authority.contains(RuleManage.FP_JN)))
						return p.authority;
				}
			}
		} catch (Throwable t) {
			LogUtil.e(t.toString());
		}
		return "";
	}

	/**
	 * RuleManage.S_DN, or else S_GN, if the manifest declares it; "" if neither.
	 */
	public static String getServices(Context context, String pkg) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SERVICES);
			if (info.services != null) {
				String found = "";
				for (ServiceInfo s : info.services) {
					// S_DN returns at once, while S_GN is only remembered, so a list of S_GN then
					// S_DN still gives S_DN.
					if (RuleManage.S_DN.equals(s.name))
						return s.name;
					if (RuleManage.S_GN.equals(s.name))
						found = s.name;
				}
				return found;
			}
		} catch (Throwable t) {
			LogUtil.e(t.toString());
		}
		return "";
	}

	/**
	 * The first entry of RuleManage.A_ARR that the manifest does not declare, "" when all are.
	 */
	public static String getActivitys(Context context, String pkg) {
		ActivityInfo[] activities = null;
		try {
			activities = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
		} catch (Throwable t) {
			LogUtil.e(t.toString());
		}
		for (String name : RuleManage.A_ARR) {
			boolean declared = false;
			if (activities != null) {
				for (ActivityInfo a : activities) {
					// An exact match against the declared, fully qualified class name.
					if (name.equals(a.name)) {
						declared = true;
						break;
					}
				}
			}
			if (!declared)
				return name;
		}
		return "";
	}

	/**
	 * The package name of the apk at path, "" if it is no readable apk.
	 */
	public static String isValidApk(String path, Context context) {
		try {
			// Reads the archive without installing it; null means it is not a readable package.
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
			if (info != null && info.packageName != null)
				return info.packageName;
		} catch (Throwable t) {
			LogUtil.e(t.toString());
		}
		return "";
	}

	public static void installApk(Context context, String path) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Needed because context need not be an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A failure here, such as no installer or no usable provider, is only logged.
			context.startActivity(getIntent(context, path, intent));
		} catch (Throwable t) {
			LogUtil.e(t.toString());
		}
	}

	/**
	 * Fills intent to install the apk at path: through the host's FileProvider from Android 7 on.
	 */
	public static Intent getIntent(Context context, String path, Intent intent) {
		File file = new File(path);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// When no matching provider is declared the authority is "", getUriForFile throws, and
			// installApk's catch logs it.
			uri = FileProvider.getUriForFile(context, getProviderAuthority(context, context.getPackageName()), file);
			// Lets the installer read the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			// Before Android 7 a plain file URI is used.
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}
}
