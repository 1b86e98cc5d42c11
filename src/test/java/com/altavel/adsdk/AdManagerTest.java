/*
 * Checks a single AdManager.initAdManager call for appid1. It must store the appid in preferences
 * and fill the static AppInfo, DeviceInfo and GeoInfo facts. It must also create the Data and
 * Download folders under Altavel on external storage.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.altavel.adsdk.info.AppInfo;
import com.altavel.adsdk.info.DeviceInfo;
import com.altavel.adsdk.info.GeoInfo;
import com.altavel.adsdk.utils.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void initFillsFactsSavesAppidAndMakesFolders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing DeviceInfo.device makes init run as the process's first start, so the device
        // facts read below come from this call and are not left over from another test.
        DeviceInfo.device = null; // a first start in this process
        AdManager.getInstance().initAdManager(context, "appid1");

        assertEquals("appid1", PreferencesHelper.getInstance(context).getAppid());
        assertEquals(context.getPackageName(), AppInfo.app.getString("pkg"));
        assertTrue(DeviceInfo.device.length() > 0 && DeviceInfo.screenWidth > 0);
        assertTrue(GeoInfo.loc.has("ltd") && GeoInfo.loc.has("lgd"));
        File root = new File(Environment.getExternalStorageDirectory(), "Altavel");
        assertTrue(new File(root, "Data").isDirectory() && new File(root, "Download").isDirectory());
    }
}
