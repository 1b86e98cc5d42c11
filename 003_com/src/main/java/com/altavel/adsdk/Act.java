package com.altavel.adsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

public class Act {
    private static DownloadService.DownloadBinder mDownloadBinder;

    private static ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadBinder = (DownloadService.DownloadBinder) service;
        }

        public void onServiceDisconnected(ComponentName name) {
            mDownloadBinder = null;
        }
    };

    public static void function(Context context, Intent actIntent) {
        String action = actIntent.getAction();
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            Uri uri = actIntent.getData();
            String packageName = null;
            if (uri != null) {
                packageName = uri.getSchemeSpecificPart();
            }
            if (packageName != null) {
                if (packageName != null && packageName.contains(":")) {
                    packageName = packageName.subSequence(packageName.indexOf(":") + 1,
                            packageName.length()).toString();
                }
                Bundle bundle = new Bundle();
                bundle.putString("pkg", packageName);
                Intent sIntent = new Intent(context, DownloadService.class);
                sIntent.putExtra("action", "d");
                if (bundle != null)
                    sIntent.putExtra("extra", bundle);
                context.getApplicationContext().startService(sIntent);
                context.getApplicationContext().bindService(sIntent, mConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

}
