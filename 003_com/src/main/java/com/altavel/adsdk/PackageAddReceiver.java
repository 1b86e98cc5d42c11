/*
 * Splits incoming broadcasts in two: the start-up action brings DownloadService back, and any
 * other intent, such as a package-added one, goes to Act.function.
 */
package com.altavel.adsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbetor.utils.LogUtil;

/**
 * Registered by the download services and in the manifest: an added package goes to Act.function, which
 * hands it to DownloadService for the install and activation reports; the start-up alarm set in
 * onTaskRemoved starts DownloadService again.
 */
public class PackageAddReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every failure, including one thrown inside Act.function or by startService, is only
        // logged, so a bad broadcast never crashes the receiving process.
        try {
            if (Constants.ACTION_START_UP.equals(intent.getAction())) {
                context.startService(new Intent(context, DownloadService.class));
            } else {
                Act.function(context, intent);
            }
        } catch (Throwable e) {
            LogUtil.e(e.toString());
        }
    }
}
