/*
 * Holds the checks that decide whether an ad may be requested and shown, along with HTML
 * placeholder substitution. Checking runs the display gate in a fixed order: isDrop first, then
 * the package rules of isValid. It reports the first failure through the callback, or calls adopt
 * if both pass. isSend separately throttles requests per ad type and app id, using failure counts
 * and window start times kept in PreferencesHelper. One eagerly created instance serves all
 * callers and keeps no fields of its own.
 */
package com.altavel.adsdk.basic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.altavel.adsdk.AdEntity;
import com.altavel.adsdk.api.ErrorCode;
import com.altavel.adsdk.interf.ChangeHtml;
import com.altavel.adsdk.interf.DeepLinkRule;
import com.altavel.adsdk.interf.DisplayRules;
import com.altavel.adsdk.interf.IsSendRequst;
import com.altavel.adsdk.interf.RuleCheckCallBack;
import com.altavel.adsdk.utils.AppUtils;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.SDKLog;
import com.altavel.adsdk.utils.Utils;

import java.util.ArrayList;

/**
 * 所有规则相关的检查都网里面写
 */
public class RuleManage implements DisplayRules, ChangeHtml, IsSendRequst, DeepLinkRule {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static RuleManage instance = new RuleManage();

    public static RuleManage getInstance() {
        return instance;
    }

    /**
     * 是否有效的广告
     */
    @Override
    public boolean isValid(Context context, String denypkg, String
            havePkg, ArrayList<String> ruleurl) {

        // With no package rule at all the ad is accepted; e.g. both null or empty returns true
        // without querying installed apps.
        if (TextUtils.isEmpty(denypkg) && TextUtils.isEmpty(havePkg)) {
            SDKLog.e("info", "RuleManage--isValid:" + true);
            return true;
        }
        //有需要过滤的包
        if (!TextUtils.isEmpty(denypkg)) {
            // denypkg names an app that must be absent: if AppUtils.hasPkg finds it installed, the
            // ad is rejected before havePkg is examined.
            boolean isDenypkg = !AppUtils.hasPkg(context, denypkg);
            SDKLog.e("info", "RuleManage--denypkg:" + denypkg + "---------isDenypkg:" + isDenypkg);
            if (!isDenypkg) {
                return false;
            }
        }

        //只投递给已经安装了
        if (!TextUtils.isEmpty(havePkg)) {
            // havePkg names an app that must be present, and whether it is installed decides the
            // answer outright.
            boolean isHavepkg = AppUtils.hasPkg(context, havePkg);
            SDKLog.e("info", "RuleManage--havepkg:" + havePkg + "---------isHavepkg:" + isHavepkg);
            return isHavepkg;
        }

        return true;
    }

    @Override
    public String changeCloseTiem(int setCloseTiem, String html) {
        // Only a positive time is substituted; -1, zero and negative values leave the template's
        // placeholder text unchanged. E.g. 5 turns every {_CLOSE-TIME_} into 5.
        if (setCloseTiem != -1 && setCloseTiem > 0) {//即开启 又用户设置的关闭按钮显示时间
            if (html.contains("{_CLOSE-TIME_}")) {
                SDKLog.e("info", this.getClass().getName() + "replaceHtmlTimeAndLogo-setCloseTiem:" + setCloseTiem);
                return html.replace("{_CLOSE-TIME_}", setCloseTiem + "");
            }
        }
        return html;
    }

    @Override
    public String changeAdLogo(String adLogo, String html) {

        // A null or empty logo leaves the placeholder in place; otherwise every {_AD-LOGO_}
        // occurrence is replaced.
        if (!TextUtils.isEmpty(adLogo)) {
            if (html.contains("{_AD-LOGO_}")) {
                SDKLog.e("info", this.getClass().getName() + "replaceHtmlTimeAndLogo-" + "AD_LOGO" + ":" + adLogo);
                return html.replace("{_AD-LOGO_}", adLogo);
            }
        }

        return html;
    }

    @Override
    public boolean isSend(Context context, String adType, String appId) {

        try {
            // noadnum is the failure ceiling and noadwait the wait passed to Utils.isOneHours,
            // both read per ad type.
            PreferencesHelper preferences = PreferencesHelper.getInstance(context);
            //各个广告形式的失败上限次数
            int noadnum = preferences.getNoadnum(adType);
            int noadwait = preferences.getNoadwait(adType);
            SDKLog.e(this.getClass().getName(), adType + ":频次:" + noadnum + " appid:" + appId);
            SDKLog.e(this.getClass().getName(), adType + ":时间:" + noadwait + " appid:" + appId);
            //失败次数达到上限后，等待时间内不再请求，等待结束后清零重新计数
            if (adType.equals("splash")) {
                int failnum = preferences.getScont(appId);
                String statTime = preferences.getStime(appId);
                SDKLog.e(this.getClass().getName(), adType + ":失败次数:" + failnum + " appid:" + appId);
                if (failnum < noadnum) {
                    return true;
                } else {
                    if (statTime.isEmpty()) {
                        // Times are stored as text in the "yyyy-M-d HH:mm:ss" pattern, the same
                        // pattern used for the current time in the comparison.
                        preferences.saveStime(appId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                    // The start time is read again instead of reusing statTime, so a start saved
                    // just above is the one compared.
                    if (Utils.isOneHours(preferences.getStime(appId), Utils.getDate("yyyy-M-d HH:mm:ss"),
                            noadwait)) {
                        return false;
                    } else {
                        // Resetting the count to zero and clearing the start time lets the next
                        // time the ceiling is reached open a fresh window.
                        preferences.saveScont(appId, 0);
                        preferences.saveStime(appId, "");
                        return true;
                    }

                }
            }
            // Banner uses the B-prefixed count and time, interstitial I, video V and feed N, each
            // keyed by appId just as splash is.
            if (adType.equals("banner")) {
                int failnum = preferences.getBcont(appId);
                String statTime = preferences.getBtime(appId);
                SDKLog.e(this.getClass().getName(), adType + ":失败次数:" + failnum + " appid:" + appId);
                if (failnum < noadnum) {
                    return true;
                } else {
                    if (statTime.isEmpty()) {
                        preferences.saveBtime(appId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                    if (Utils.isOneHours(preferences.getBtime(appId), Utils.getDate("yyyy-M-d HH:mm:ss"),
                            noadwait)) {
                        return false;
                    } else {
                        preferences.saveBcont(appId, 0);
                        preferences.saveBtime(appId, "");
                        return true;
                    }

                }
            }

            if (adType.equals("interst")) {
                int failnum = preferences.getIcont(appId);
                String statTime = preferences.getItime(appId);
                SDKLog.e(this.getClass().getName(), adType + ":失败次数:" + failnum + " appid:" + appId);
                if (failnum < noadnum) {
                    return true;
                } else {
                    if (statTime.isEmpty()) {
                        preferences.saveItime(appId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                    if (Utils.isOneHours(preferences.getItime(appId), Utils.getDate("yyyy-M-d HH:mm:ss"),
                            noadwait)) {
                        return false;
                    } else {
                        preferences.saveIcont(appId, 0);
                        preferences.saveItime(appId, "");
                        return true;
                    }

                }
            }

            if (adType.equals("video")) {
                int failnum = preferences.getVcont(appId);
                String statTime = preferences.getVtime(appId);
                SDKLog.e(this.getClass().getName(), adType + ":失败次数:" + failnum);
                if (failnum < noadnum) {
                    return true;
                } else {
                    if (statTime.isEmpty()) {
                        preferences.saveVtime(appId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                    if (Utils.isOneHours(preferences.getVtime(appId), Utils.getDate("yyyy-M-d HH:mm:ss"),
                            noadwait)) {
                        return false;
                    } else {
                        preferences.saveVcont(appId, 0);
                        preferences.saveVtime(appId, "");
                        return true;
                    }

                }
            }

            if (adType.equals("feed")) {
                int failnum = preferences.getNcont(appId);
                String statTime = preferences.getNtime(appId);
                SDKLog.e(this.getClass().getName(), adType + ":失败次数:" + failnum);
                if (failnum < noadnum) {
                    return true;
                } else {
                    if (statTime.isEmpty()) {
                        preferences.saveNtime(appId, Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                    if (Utils.isOneHours(preferences.getNtime(appId), Utils.getDate("yyyy-M-d HH:mm:ss"),
                            noadwait)) {
                        return false;
                    } else {
                        preferences.saveNcont(appId, 0);
                        preferences.saveNtime(appId, "");
                        return true;
                    }

                }
            }
        } catch (Throwable e) {
            // Any failure while reading preferences or comparing times lets the request through
            // rather than blocking it.
            e.printStackTrace();
            return true;
        }
        // Ad types other than the five named above are never throttled.
        return true;
    }

    @Override
    public boolean isDrop(Context context, AdEntity ad) {
        // Only ads flagged isdrop can be dropped.
        if (!ad.isdrop) {
            return false;
        }

        boolean isLinkHttpable = false;
        boolean isDplinkInstall = false;
        try {
            if (!Utils.stringIsEmpty(ad.lpg)) {
                // A landing URL without a scheme makes getScheme return null; the resulting
                // exception is caught below and counted as not http.
                String scheme = Uri.parse(ad.lpg).getScheme().toLowerCase();

                if (scheme.equals("http") || scheme.equals("https")) {
                    isLinkHttpable = true;
                }
            }
        } catch (Throwable e) {
            isLinkHttpable = false;
        }

        try {
            if (!Utils.stringIsEmpty(ad.dplink)) {
                // The deep link counts only if some installed app can handle an ACTION_VIEW intent
                // for it, as judged by Utils.deviceCanHandleIntent.
                Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.dplink));
                isDplinkInstall = Utils.deviceCanHandleIntent(context, link);
            }
        } catch (Throwable e) {
            isDplinkInstall = false;
        }

        // A flagged ad is kept only when both conditions hold; e.g. an https landing page with a
        // deep link no app handles is dropped.
        if (isDplinkInstall && isLinkHttpable) {
            return false;
        }
        SDKLog.e("RuleManage--isdrop:" + ad.isdrop);
        return ad.isdrop;
    }

    /**
     * 检查素材，规则等信息
     */
    public void Checking(Context context, final AdEntity ad,
                         final RuleCheckCallBack back) {
        // With no callback there is nowhere to report a result, so no check runs.
        if (null == back) {
            SDKLog.e("RuleCheckCallBack 不能为空.");
            return;
        }

        // Order matters: a dropped ad reports MATERIAL_ERR even if its package rules would also
        // fail.
        if (isDrop(context, ad)) {
            back.intercept(ErrorCode.MATERIAL_ERR);//素材错误
            return;
        }

        if (!isValid(context, ad.denypkg, ad.havepkg, ad.ruleurl)) {
            back.intercept(ErrorCode.PKG_RULE_LIMIT);
            return;
        }

        // adopt is reached only after both checks pass.
        back.adopt();
    }


}
