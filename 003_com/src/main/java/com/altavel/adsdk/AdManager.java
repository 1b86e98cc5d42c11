/*
 * Process-wide singleton that prepares the SDK. Each call first runs the JLibrary entry. After
 * that, a call returns early once init has finished and DeviceInfo.device is set. Otherwise it
 * prunes and recreates an "Altavel" folder on external storage, fills GeoInfo, AppInfo and
 * DeviceInfo in that order, makes the AltavelAdAPI HQ call and stores the app id in preferences.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.os.Environment;

import com.bun.miitmdid.core.JLibrary;
import com.calbetor.utils.LogUtil;
import com.altavel.adsdk.info.AppInfo;
import com.altavel.adsdk.info.DeviceInfo;
import com.altavel.adsdk.info.GeoInfo;
import com.altavel.adsdk.net.AltavelAdAPI;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;

import java.io.File;

public final class AdManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    private boolean isInited = false;

    /**
     * Public static timestamps that only start at 0 here.
     */
    public static long interstLastUpdate = 0;
    public static long splashLastUpdate = 0;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Every step is wrapped so failures are only logged. isInited becomes true even after a
     * failure, so a later call retries only while DeviceInfo.device is still null.
     */
    public void initAdManager(final Context context, String appid) {
        try {
            try {
                // Runs on every call, even an already initialized one, because it comes before the
                // early return.
                JLibrary.InitEntry(context);
            }catch (Throwable throwable) {LogUtil.e(throwable.toString());}
            if (isInited && (null != DeviceInfo.device)) {
                return;
            }

            try {
                File altavelDir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "Altavel");
                if (altavelDir.exists()) {
                    // 超过16天则清空目录
                    long time = altavelDir.lastModified();
                    long now = System.currentTimeMillis();
                    long result = now - time;
                    // 86400000 ms is one day, and the division truncates. A folder last modified
                    // 16 days 23 hours ago counts as 16 days and is kept; from 17 days the whole
                    // folder is deleted.
                    long days = result / 86400000;
                    if (days > 16) {
                        Utils.deleteDirWihtFile(altavelDir,true);
                    }
                }
            } catch (Throwable throwable) {LogUtil.e(throwable.toString());}
            // The Data and Download subfolders are recreated, including right after the deletion
            // above. The mkdirs result is only logged.
            File file = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "Altavel/Data/");
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();
                LogUtil.d("file:"+file.getAbsolutePath()+"is create " + mkdirs);
            }

            file = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "Altavel/Download/");
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();
                LogUtil.d("file:"+file.getAbsolutePath()+"is create " + mkdirs);
            }
            GeoInfo.initGeoInfo(context);
            AppInfo.initAppInfo(context);
            DeviceInfo.initDeviceInfo(context);
            // Runs only after the device, app and location info above are filled, and before the
            // app id is saved.
            AltavelAdAPI.getInstance().HQ(context, appid);
            PreferencesHelper.getInstance(context).saveAppid(appid);
        } catch (Throwable t) {
            LogUtil.e(t.toString());
        }
        isInited = true;
    }

}
