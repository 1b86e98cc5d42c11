/*
 * Decides whether an ad may be shown and checks that the host app declares the components the SDK
 * relies on. Checking runs two gates on an AdEntity in a fixed order, first the material drop test
 * and then the installed-package rules, and reports the result through the callback. isSend
 * enforces a per-id show cap for each ad format, using counters and start times kept in
 * PreferencesHelper. configRight checks the app id, provider, service and activity declarations
 * one at a time and returns an error code string, or an empty string when every check passes.
 */
package com.altavel.adsdk.basic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calbetor.utils.LogUtil;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.info.AppInfo;
import com.altavel.adsdk.net.ErrorCode;
import com.altavel.adsdk.report.RuleCheckCallBack;
import com.altavel.adsdk.utils.AppUtils;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

public class RuleManage {

    public static String FP_UN = "altavel.fileprovider";
    public static String FP_JN = "calbetor.fileprovider";

    public static String S_DN = "com.altavel.adsdk.DownloadService";
    public static String S_GN = "com.altavel.adsdk.gdService";
    private static String VIDEO_ACTIVITY_CLASS = "com.calbetor.activity.AdVideoActivity";
    private static String LANDSCAPE_VIDEO_ACTIVITY_CLASS = "com.calbetor.activity.AdLandScapeVideoActivity";
    private static String AD_ACTIVITY_CLASS = "com.altavel.adsdk.AdActivity";
    private static String NETWORK_CHANGE_ACTIVITY_CLASS = "com.altavel.adsdk.NetworkChangeActivity";
    private static String INTERSTITIAL_AD_ACTIVITY_CLASS = "com.altavel.adsdk.InterstitialAdActivity";

    /**
     * Gathers the five activity class name constants declared above into one public array, in
     * declaration order.
     */
    public static String[] A_ARR = new String[]{
            VIDEO_ACTIVITY_CLASS,
            LANDSCAPE_VIDEO_ACTIVITY_CLASS,
            AD_ACTIVITY_CLASS,
            NETWORK_CHANGE_ACTIVITY_CLASS,
            INTERSTITIAL_AD_ACTIVITY_CLASS
    };

    /**
     * Eager singleton created when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static RuleManage instance = new RuleManage();

    public static RuleManage getInstance() {
        return instance;
    }

    /**
     * With neither rule set the ad passes at once. The deny check runs before the have check, so
     * an installed deny package wins even when the have package is also installed. The ruleurl
     * argument does not affect the result.
     */
    public boolean isValid(Context context, String denypkg, String havepkg,ArrayList<String>ruleurl) {
        //判断是否有包名限制或者已安装包限制
        if (Utils.stringIsEmpty(denypkg) && Utils.stringIsEmpty(havepkg)) {
            return true;
        }
        if (!Utils.stringIsEmpty(denypkg)) {
            //黑名单
            // Installed deny package blocks the ad.
            if (AppUtils.hasPkg(context, denypkg)) {
                return false;
            }
        }
        if (!Utils.stringIsEmpty(havepkg)) {
            //白名单
            // The ad is allowed only when the required package is installed.
            return AppUtils.hasPkg(context, havepkg);
        }

        return true;
    }

    /**
     * Returns whether the material with this id may be shown again for this ad format. It only
     * reads the stored show count and resets it to 0, and never increments it. An action outside
     * the six handled formats, or any thrown exception, falls through to true.
     */
    public boolean isSend(Context context, String action, String id) {
        try {
            //判断素材是否还能继续投放
            PreferencesHelper preferences = PreferencesHelper.getInstance(context);
            int noadnum = preferences.getNoadnum(action);
            int noadwait = preferences.getNoadwait(action);

            // Each branch works the same way. While the count is below noadnum, sending is
            // allowed. Once it reaches the cap, a start time is stored if none exists, and sending
            // is refused while Utils.isOneHours reports true for that start, the current time and
            // noadwait. When it reports false, the count and start time are cleared. For example,
            // with noadnum 3 and a count of 3, the 3 < 3 test fails and the wait path runs.
            if (action.equals("splash")) {
                int scont = preferences.getScont(id);
                String stime = preferences.getStime(id);
                if (scont < noadnum) {
                    return true;
                } else {
                    if (stime.isEmpty()) {
                        preferences.saveStime(id, Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                    // Re-reads the stored start time instead of using stime, because stime is still
                    // empty on the call that first records it.
                    if (Utils.isOneHours(preferences.getStime(id), Utils.getDate("yyyy-M-d HH:mm:ss"), noadwait)) {
                        return false;
                    } else {
                        preferences.saveScont(id, 0);
                        preferences.saveStime(id, "");
                        return true;
                    }
                }
            } else if (action.equals("banner")) {
                int bcont = preferences.getBcont(id);
                String bt = preferences.getBtime(id);
                if (bcont < noadnum) {
                    return true;
                } else {
                    if (bt.isEmpty()) {
                        preferences.saveBtime(id, Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                    if (Utils.isOneHours(preferences.getBtime(id), Utils.getDate("yyyy-M-d HH:mm:ss"), noadwait)) {
                        return false;
                    } else {
                        preferences.saveBcont(id, 0);
                        preferences.saveBtime(id, "");
                        return true;
                    }
                }

            } else if (action.equals("interst")) {
                int icont = preferences.getIcont(id);
                String itime = preferences.getItime(id);
                if (icont < noadnum) {
                    return true;
                } else {
                    if (itime.isEmpty()) {
                        preferences.saveItime(id, Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                    if (Utils.isOneHours(preferences.getItime(id), Utils.getDate("yyyy-M-d HH:mm:ss"), noadwait)) {
                        return false;
                    } else {
                        preferences.saveIcont(id, 0);
                        preferences.saveItime(id, "");
                        return true;
                    }
                }

            } else if (action.equals("video")) {
                int vcont = preferences.getVcont(id);
                String vt = preferences.getVtime(id);
                if (vcont < noadnum) {
                    return true;
                } else {
                    if (vt.isEmpty()) {
                        preferences.saveVtime(id, Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                    if (Utils.isOneHours(preferences.getVtime(id), Utils.getDate("yyyy-M-d HH:mm:ss"), noadwait)) {
                        return false;
                    } else {
                        preferences.saveVcont(id, 0);
                        preferences.saveVtime(id, "");
                        return true;
                    }
                }
            } else if (action.equals("cvideo")) {
                int ccont = preferences.getCcont(id);
                String ctime = preferences.getCtime(id);
                if (ccont < noadnum) {
                    return true;
                } else {
                    if (ctime.isEmpty()) {
                        preferences.saveCtime(id, Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                    if (Utils.isOneHours(preferences.getCtime(id), Utils.getDate("yyyy-M-d HH:mm:ss"), noadwait)) {
                        return false;
                    } else {
                        preferences.saveCcont(id, 0);
                        preferences.saveCtime(id, "");
                        return true;
                    }
                }
            } else if (action.equals("feed")) {
                int ncont = preferences.getNcont(id);
                String ntime = preferences.getNtime(id);
                if (ncont < noadnum) {
                    return true;
                } else {
                    if (ntime.isEmpty()) {
                        preferences.saveNtime(id, Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                    if (Utils.isOneHours(preferences.getNtime(id), Utils.getDate("yyyy-M-d HH:mm:ss"), noadwait)) {
                        return false;
                    } else {
                        preferences.saveNcont(id, 0);
                        preferences.saveNtime(id, "");
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * A material flagged isdrop is kept only when it has both an http or https landing page and a
     * deep link that some app on the device can open. Missing either one means it is dropped.
     */
    private boolean isDrop(Context context, AdEntity adinfo) {

        if (!adinfo.isdrop) {
            return false;
        }

        boolean hasLpg = false;
        try {
            // A landing page with no scheme makes getScheme return null, so toLowerCase throws.
            // The empty catch then leaves hasLpg false, which counts as having no landing page.
            if (!Utils.stringIsEmpty(adinfo.lpg)) {
                Uri uri = Uri.parse(adinfo.lpg);
                String scheme = uri.getScheme().toLowerCase();
                if (scheme.equals("http") || scheme.equals("https")) {
                    hasLpg = true;
                }
            }
        } catch (Throwable e) {

        }

        boolean hasDp = false;
        try {
            // Parsing failures and resolution failures are swallowed the same way, leaving hasDp
            // false.
            if (!Utils.stringIsEmpty(adinfo.dplink)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adinfo.dplink));
                hasDp = Utils.deviceCanHandleIntent(context, intent);
            }
        } catch (Throwable e) {

        }

        if (hasLpg && hasDp) {
            return false;
        } else {
            // The method returned earlier when isdrop was false, so reaching this line always
            // means true, which drops the material.
            return adinfo.isdrop;
        }
    }

    //素材投放管理
    public void Checking(Context context, AdEntity adInfo, RuleCheckCallBack cb) {
        // A null callback ends the check silently. Otherwise the callback receives exactly one
        // result: intercept or adopt.
        if (null == cb) {
            return;
        }
        // The drop test runs before the package rules, so a material that fails both checks is
        // reported as MATERIAL_ERR, not PKG_RULE_LIMIT.
        if(isDrop(context,adInfo))
        {
            cb.intercept(ErrorCode.MATERIAL_ERR);
            return;
        }
        if (!isValid(context, adInfo.denypkg, adInfo.havepkg,adInfo.ruleurl)) {
            cb.intercept(ErrorCode.PKG_RULE_LIMIT);
            return;
        }
        cb.adopt();
    }

    /**
     * 检测广告请求
     */
    public String configRight(Context context, String appid) {
        // Each block below returns on its first failure, so only the earliest failing check is
        // reported. Success is signalled by the empty string at the end, not by null.
        LogUtil.d("AndroidManifest校验开始");

        {//校验APP_ID
            if (Utils.stringIsEmpty(appid)) {
                LogUtil.e("App_Id 空");
                return ErrorCode.MANIFESTS_ID_ERR.getCode();
            }
            LogUtil.d("Request携带APP_ID:" + appid + "");
        }

        {//校验Provider
            // Both the provider and service lookups use AppInfo.packageName, not the context's
            // package, so that field must be set before this method is called.
            String s = AppUtils.getProviderAuthority(context, AppInfo.packageName);
            if (Utils.stringIsEmpty(s)) {
                LogUtil.e("AndroidManifest校验 Provider 不存在");
                return ErrorCode.MANIFESTS_FP_ERR.getCode();
            }
            LogUtil.d("Provider校验通过:" + s + "");
        }

        {//校验Service
            String s = AppUtils.getServices(context, AppInfo.packageName);
            if (Utils.stringIsEmpty(s)) {
                LogUtil.e("AndroidManifest校验 Services 不存在");
                return ErrorCode.MANIFESTS_DS_ERR.getCode();
            }
            LogUtil.d("Service校验通过:" + s + "");
        }

        {//校验Activity
            String activity = AppUtils.getActivitys(context, AppInfo.packageName);
            // Unlike the checks above, a non-empty result here is the failure case. The returned
            // string is appended after a colon to the error code, for example the code, then ":",
            // then that string.
            if (!Utils.stringIsEmpty(activity)) {
                LogUtil.e("AndroidManifest校验 Activity:"+ activity + "不存在");
                return ErrorCode.MANIFESTS_A_ERR.getCode() + ":" + activity;
            }
            LogUtil.d("校验通过");
        }

        // Reached only when all four checks pass; callers should treat an empty string as success.
        return "";
    }
}
