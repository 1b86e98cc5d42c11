/*
 * Checks RuleManage's three gates: the per-slot failure cap kept in PreferencesHelper, the per-ad
 * material and package rules reported through RuleCheckCallBack, and configRight's manifest
 * inspection. Each test works on the Robolectric application context and the shared singleton, so
 * preference values written here are what isSend reads.
 */
package com.altavel.adsdk.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.info.AppInfo;
import com.altavel.adsdk.net.ErrorCode;
import com.altavel.adsdk.report.RuleCheckCallBack;
import com.altavel.adsdk.utils.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RuleManageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RuleManage rules = RuleManage.getInstance();

    @Test
    public void isSendStopsASlotAtItsFailureCapUntilTheWaitHasPassed() {
        PreferencesHelper prefs = PreferencesHelper.getInstance(context);
        prefs.saveBcont("appid1", 4);
        // Four failures stay below the cap, so sending is still allowed.
        assertTrue(rules.isSend(context, "banner", "appid1"));
        prefs.saveBcont("appid1", 5); // the default cap
        assertFalse(rules.isSend(context, "banner", "appid1"));
        // Reaching the cap also records the time it was hit.
        assertFalse(prefs.getBtime("appid1").isEmpty());

        // Backdating that time by two hours, in the same date pattern, puts the wait in the past;
        // the next isSend allows sending and resets both the count and the time.
        prefs.saveBtime("appid1", new SimpleDateFormat("yyyy-M-d HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 2 * 3600 * 1000L)));
        assertTrue(rules.isSend(context, "banner", "appid1"));
        assertEquals(0, prefs.getBcont("appid1"));
        assertEquals("", prefs.getBtime("appid1"));
    }

    @Test
    public void checkingDropsBadMaterialAndAppliesThePackageRules() {
        // Five ads, one per rule: dropped material, a denied package that is installed (the test
        // app itself), a required package that isn't installed, a required package that is, and an
        // ad with no rules.
        AdEntity noLanding = new AdEntity();
        noLanding.isdrop = true;
        AdEntity denied = new AdEntity();
        denied.denypkg = context.getPackageName();
        AdEntity lacksPackage = new AdEntity();
        lacksPackage.havepkg = "com.example.not.installed";
        AdEntity hasPackage = new AdEntity();
        hasPackage.havepkg = context.getPackageName();

        StringBuilder results = new StringBuilder();
        // Results are read right after the loop, so Checking must call back before it returns.
        for (AdEntity ad : Arrays.asList(noLanding, denied, lacksPackage, hasPackage, new AdEntity())) {
            rules.Checking(context, ad, new RuleCheckCallBack() {
                @Override
                public void adopt() {
                    results.append("adopt ");
                }

                @Override
                public void intercept(ErrorCode errorCode) {
                    results.append(errorCode.getCode()).append(' ');
                }
            });
        }
        // Dropped material yields 5000, both package failures yield 4003, and the last two ads
        // pass.
        assertEquals("5000 4003 4003 adopt adopt ", results.toString());
    }

    @Test
    public void configRightNamesTheFirstMissingPieceOfTheManifest() {
        AppInfo.initAppInfo(context);
        // An empty app id is reported before any manifest check.
        assertEquals(ErrorCode.MANIFESTS_ID_ERR.getCode(), rules.configRight(context, ""));
        assertEquals("", rules.configRight(context, "appid1"));

        // Edits the shadow package manager's stored PackageInfo in place, so later configRight
        // calls see the reduced manifest.
        PackageInfo declared = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        declared.activities = Arrays.stream(declared.activities)
                .filter(a -> !a.name.equals("com.altavel.adsdk.NetworkChangeActivity")).toArray(ActivityInfo[]::new);
        // A missing activity is reported with its class name after a colon.
        assertEquals(ErrorCode.MANIFESTS_A_ERR.getCode() + ":com.altavel.adsdk.NetworkChangeActivity",
                rules.configRight(context, "appid1"));
        // The activity is still removed, yet the service error wins, and with providers also gone
        // the provider error wins: configRight checks providers, then services, then activities,
        // and reports the first failure.
        declared.services = null;
        assertEquals(ErrorCode.MANIFESTS_DS_ERR.getCode(), rules.configRight(context, "appid1"));
        declared.providers = null;
        assertEquals(ErrorCode.MANIFESTS_FP_ERR.getCode(), rules.configRight(context, "appid1"));
    }
}
