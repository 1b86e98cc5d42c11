package com.altavel.adsdk;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.calbetor.utils.LogUtil;
import com.altavel.adsdk.download.DownloadCallback;
import com.altavel.adsdk.download.DownloadManager;
import com.altavel.adsdk.download.DownloadRequest;
import com.altavel.adsdk.download.Priority;
import com.altavel.adsdk.info.DeviceInfo;
import com.altavel.adsdk.utils.AppUtils;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.NetworkUtil;
import com.altavel.adsdk.utils.NotificationUtils;
import com.altavel.adsdk.utils.Record;
import com.altavel.adsdk.utils.Utils;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadService extends Service implements DownloadCallback {

    private static volatile HashMap<Integer, Long> recordIdByTaskId = new HashMap<>();
    public static final String ACTION_DOWNLOAD_START = "b";
    public static final String ACTION_PKG_ADD = "d";
    public static final String DL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Altavel/Download/";
    private NotificationManager mNotificationManager;
    private NetworkChangeReceiver mNetworkChangeReceiver;
    private PackageAddReceiver mPackageAddReceiver;
    private String pkg_from_other = "";
    private int dtimes = 1;
    private boolean isDtimes = true;
    private boolean isFistDtimes = true;
    private int dtimes_cont = 1;
    private static volatile HashMap<String, Long> sq_map = new HashMap<>();
    private static ThreadPoolExecutor mThread = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
    private NotificationUtils notificationUtils;
    private int hidedtip = 0;
    private ArrayList<Long> downloadIds = new ArrayList<>();
    private static DownloadManager downloadManager;

    public DownloadService() {
    }

    public class DownloadBinder extends Binder {
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (downloadManager == null) {
            downloadManager = new DownloadManager.Builder().context(this)
                    .threadPoolSize(3)
                    .build();
        }
        if (mNetworkChangeReceiver == null) {
            mNetworkChangeReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetworkChangeReceiver, intentFilter);
        }
        if (mPackageAddReceiver == null) {
            mPackageAddReceiver = new PackageAddReceiver();

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_INSTALL);
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addDataScheme("package");
            registerReceiver(mPackageAddReceiver, intentFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        try {
            if (intent.hasExtra("hidedtip")) {
                hidedtip = intent.getIntExtra("hidedtip", 0);
            }
            if (intent.hasExtra("pkg")) {
                pkg_from_other = intent.getStringExtra("pkg");
            }
            String action_intent = intent.getStringExtra("action");
            if (intent.hasExtra("dtimes")) {
                dtimes = intent.getIntExtra("dtimes", 0);
            }

            if (ACTION_DOWNLOAD_START.equals(action_intent)) {
                long downloadId = intent.getLongExtra("id", -1);
                Record record = DatabaseUtils.getRecordById(this, downloadId);
                String pkgName = "";
                boolean isDownloaded = false;
                if (record != null) {
                    pkgName = AppUtils.isValidApk(record.getFilePath(), this);
                    isDownloaded = isDownloaded(record);
                    if (isDownloaded) {
                        record.setPkgName(pkgName);
                        record.setFilePath(record.getFilePath());
                        record.setDayofyear(DeviceInfo.getToday());
                        DatabaseUtils.updateRecord(DownloadService.this, record, downloadId);
                    }
                }
                if (isDownloaded) {
                    try {
                        AppUtils.installApk(this, record.getFilePath());
                        showDownloadedNotification(this, pkgName, record.getFilePath(), record.getAppname(), record.getAppicon(), record.getSin());
                        sq_map.put(record.getPkgName(), downloadId);
                        for (int i = 0; i < downloadIds.size(); i++) {
                            if (downloadIds.get(i).longValue() == downloadId) {
                                downloadIds.remove(i--);
                            }
                        }
                    } catch (Throwable throwable) {
                    }
                } else {
                    if (record != null) {
                        DownloadRequest downloadRequest = new DownloadRequest.Builder()
                                .url(record.getUrl())
                                .downloadCallback(this)
                                .retryTime(1)
                                .retryInterval(5, TimeUnit.SECONDS)
                                .progressInterval(2, TimeUnit.SECONDS)
                                .priority(Priority.HIGH)
                                .build();

                        if (intent.getBooleanExtra("isdown", true)) {
                            int taskId = downloadManager.add(downloadRequest);
                            cacheDownloadId(downloadId);
                            recordIdByTaskId.put(taskId, downloadId);
                        }
                    }
                }
            } else if (ACTION_PKG_ADD.equals(action_intent)) {
                if (intent.hasExtra("extra")) {
                    Bundle bundle = intent.getBundleExtra("extra");
                    String pkgName = bundle.getString("pkg");
                    cancelNotification(this, pkgName);
                    if (!Utils.stringIsEmpty(pkgName)) {
                        if (sq_map.containsKey(pkgName)) {
                            Long down_id = sq_map.get(pkgName);
                            Record record = DatabaseUtils.getRecordById(this, down_id);
                            if (record != null) {
                                Utils.sendRequest(this, record, 531, down_id);
                                try {
                                    final String pkg = pkgName;
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Intent mLaunchIntent = getPackageManager().getLaunchIntentForPackage(pkg);
                                                mLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                                startActivity(mLaunchIntent);
                                            } catch (Throwable e) {
                                                LogUtil.e(e.toString());
                                            }
                                        }
                                    }, 2500);
                                    LogUtil.e("--delay start target app:" + pkgName);
                                } catch (Throwable e) {
                                    LogUtil.e(e.toString());
                                }
                                Utils.sendRequest(this, record, 532, down_id);

                                showPackAddNotification(this, pkgName, record.getFilePath(), record.getAppname(), record.getAppicon());
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.e(e.toString());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        try {
            Intent startIntent = new Intent(this, PackageAddReceiver.class);
            startIntent.setAction("altavel_action_start_up");
            startIntent.setPackage(getPackageName());
            startIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            PendingIntent startPendingIntent = PendingIntent.getBroadcast(this, 1, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(startPendingIntent);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + Constants.FIFTEEN_MINUTES, startPendingIntent);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNetworkChangeReceiver != null) {
            unregisterReceiver(mNetworkChangeReceiver);
        }
        if (mPackageAddReceiver != null) {
            unregisterReceiver(mPackageAddReceiver);
        }
    }

    @Override
    public void onStart(int downloadId, long totalBytes) {
    }

    @Override
    public void onRetry(int downloadId) {
    }

    @Override
    public void onProgress(int downloadId, long progress, long total) {
        if (recordIdByTaskId.containsKey(downloadId)) {
            Record record = DatabaseUtils.getRecordById(this, recordIdByTaskId.get(downloadId));
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(0);
            String result = numberFormat.format((float) progress / (float) total * 100) + "%";
            showDownloadingNotification(this, record.getPkgName(), record.getAppname(), record.getAppicon(), result);
        }
    }

    private static HashMap<Long, Integer> backMap = new HashMap<>();

    @Override
    public void onSuccess(int downloadId, String filePath) {
        try {
            File downloadedFile = new File(filePath);
            String pkg = AppUtils.isValidApk(downloadedFile.getPath(), this);
            if (Utils.stringIsEmpty(pkg_from_other)) {
                pkg_from_other = pkg;
            }
            if (!Utils.stringIsEmpty(pkg)) {
                long down_id = recordIdByTaskId.get(downloadId);
                Record record = DatabaseUtils.getRecordById(this, down_id);
                if (backMap.containsKey(down_id) && backMap.get(down_id) == 1) {
                    showDownloadedNotification(this, pkg, filePath, record.getAppname(), record.getAppicon(), record.getSin());
                    backMap.remove(down_id);
                } else {
                    if (record != null) {
                        AppUtils.installApk(this, filePath);
                        showDownloadedNotification(this, pkg, filePath, record.getAppname(), record.getAppicon(), record.getSin());
                        recordIdByTaskId.remove(downloadId);
                    } else {
                        record = DatabaseUtils.getRecordByPkg(this, pkg);
                        if (record != null) {
                            AppUtils.installApk(this, filePath);
                            showDownloadedNotification(this, pkg, filePath, record.getAppname(), record.getAppicon(), record.getSin());
                            recordIdByTaskId.remove(downloadId);
                        }
                    }
                }
                Utils.sendRequest(this, record, 530, down_id);

                record.setPkgName(pkg);
                record.setFilePath(filePath);
                record.setDayofyear(DeviceInfo.getToday());
                sq_map.put(pkg, down_id);
                DatabaseUtils.updateRecord(this, record, down_id);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(int downloadId, int statusCode, String errMsg) {
        try {
            if (isDtimes) {
                long down_id = recordIdByTaskId.get(downloadId);
                Record record = DatabaseUtils.getRecordById(this, down_id);
                if (isFistDtimes) {
                    DownloadRequest downloadRequest = new DownloadRequest.Builder()
                            .url(record.getUrl())
                            .downloadCallback(this)
                            .retryTime(1)
                            .retryInterval(10, TimeUnit.SECONDS)
                            .progressInterval(1, TimeUnit.SECONDS)
                            .priority(Priority.HIGH)
                            .build();

                    isFistDtimes = false;
                    recordIdByTaskId.put(downloadManager.add(downloadRequest), down_id);
                    cacheDownloadId(down_id);
                } else {
                    DownloadRequest downloadRequest = new DownloadRequest.Builder()
                            .url(record.getUrl())
                            .downloadCallback(this)
                            .retryTime(1)
                            .retryInterval(5, TimeUnit.SECONDS)
                            .progressInterval(1, TimeUnit.SECONDS)
                            .priority(Priority.HIGH)
                            .build();

                    recordIdByTaskId.put(downloadManager.add(downloadRequest), down_id);
                    cacheDownloadId(down_id);
                }
                dtimes_cont++;
                if (dtimes_cont >= dtimes) {
                    isDtimes = false;
                }
            }
        } catch (Exception e) {
        }
    }

    private void cacheDownloadId(long downloadId) {
        if (!downloadIds.contains(downloadId)) {
            downloadIds.add(downloadId);
        }
    }

    private boolean isDownloaded(Record item) {
        if (TextUtils.isEmpty(item.getFilePath())) {
            return false;
        }
        if (!Utils.apkExists(item.getFilePath())) {
            return false;
        }
        return true;
    }

    private void cancelNotification(Context context, String pkg) {
        try {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(pkg.hashCode());
        } catch (Exception e) {
        }
    }

    private void showDownloadingNotification(final Context context, final String pkgName, final String appname, final String appicon, final String progress) {
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String text = "";
                    if (!Utils.stringIsEmpty(appname)) {
                        text = appname;
                    } else {
                        if (!Utils.stringIsEmpty(pkgName)) {
                            text = pkgName;
                        }
                    }
                    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (notificationUtils == null) {
                            notificationUtils = new NotificationUtils(DownloadService.this);
                        }
                        notificationUtils.sendNotification(text + "已下载 ", text + "已下载 " + progress);
                    } else {
                        Notification notification;
                        if (TextUtils.isEmpty(text)) {
                            notification = new Notification.Builder(context)
                                    .setContentTitle(text)
                                    .setWhen(System.currentTimeMillis())
                                    .setContentText(text + "已下载 " + progress)
                                    .setTicker(text + "已下载 " + progress)
                                    .setSmallIcon(android.R.drawable.stat_sys_download)
                                    .build();
                        } else {
                            notification = new Notification.Builder(context)
                                    .setContentTitle(text)
                                    .setContentText(text + "已下载 " + progress)
                                    .setTicker(text + "已下载 " + progress)
                                    .setSmallIcon(android.R.drawable.stat_sys_download)
                                    .build();
                        }
                        mNotificationManager.notify(pkgName.hashCode(), notification);
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    private void paussDownloadingNotification(final Context context, final String pkgName, final String appname, final String appicon) {
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String text = "";
                    if (!Utils.stringIsEmpty(appname)) {
                        text = appname;
                    } else {
                        if (!Utils.stringIsEmpty(pkgName)) {
                            text = pkgName;
                        }
                    }
                    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (notificationUtils == null) {
                            notificationUtils = new NotificationUtils(DownloadService.this);
                        }
                        notificationUtils.sendNotification(text, text + "您当前在非WIFI网络环境下，已暂停下载");
                    } else {
                        Notification notification = new Notification.Builder(context)
                                .setContentTitle(text)
                                .setWhen(System.currentTimeMillis())
                                .setContentText(text + "您当前在非WIFI网络环境下，已暂停下载")
                                .setTicker(text + "您当前在非WIFI网络环境下，已暂停下载")
                                .setSmallIcon(android.R.drawable.stat_sys_download)
                                .build();
                        mNotificationManager.notify(pkgName.hashCode(), notification);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    //下载已经完成之后的通知
    private void showDownloadedNotification(final Context context, final String pkgName, final String appPath, final String appname, final String appicon, final int sin) {
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    String text = "";
                    if (!Utils.stringIsEmpty(pkgName)) {
                        text = pkgName;
                    }
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent intent = AppUtils.getIntent(context, appPath, viewIntent);
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (notificationUtils == null) {
                            notificationUtils = new NotificationUtils(DownloadService.this);
                        }
                        notificationUtils.sendNotificationIntent(text, text + "已下载完成,点击请安装!", contentIntent);
                    } else {
                        Notification.Builder builder = new Notification.Builder(context)
                                .setContentTitle(text)
                                .setWhen(System.currentTimeMillis())
                                .setContentText(text + "已下载完成,点击请安装!")
                                .setTicker(text + "已下载完成,点击请安装!")
                                .setSmallIcon(android.R.drawable.stat_sys_download);
                        builder.setContentIntent(contentIntent);
                        Notification noti = builder.build();
                        mNotificationManager.notify(pkgName.hashCode(), noti);
                    }
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            }
        });
    }

    //安装完成后的通知
    private void showPackAddNotification(final Context context, final String pkg, final String appPath, final String appname, final String appicon) {
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent mLaunchIntent = getPackageManager().getLaunchIntentForPackage(pkg);
                    mLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mLaunchIntent, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (notificationUtils == null) {
                            notificationUtils = new NotificationUtils(DownloadService.this);
                        }
                        notificationUtils.sendNotificationIntent(pkg, appname + "已安装成功,点击进入!", contentIntent);
                    } else {
                        Notification.Builder builder = new Notification.Builder(context)
                                .setContentTitle(pkg)
                                .setWhen(System.currentTimeMillis())
                                .setContentText(appname + "已安装成功,点击进入!")
                                .setTicker(appname + "已安装成功,点击进入!")
                                .setSmallIcon(android.R.drawable.stat_sys_download);
                        builder.setContentIntent(contentIntent);
                        Notification noti = builder.build();
                        mNotificationManager.notify(pkg.hashCode(), noti);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (!Utils.stringIsEmpty(action)) {
                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        if (NetworkUtil.getInstance(context).isMobileConnected() && hidedtip == 1 && null != downloadManager) {
                            long[] downID = new long[downloadIds.size()];
                            for (int i = 0; i < downloadIds.size(); i++) {
                                downID[i] = downloadIds.get(i);
                                Record record = DatabaseUtils.getRecordById(context, downID[i]);
                                paussDownloadingNotification(context, record.getPkgName(), record.getAppname(), record.getAppicon());
                            }
                            downloadManager.cancelAll();
                            try {
                                Intent networkChangeIntent = new Intent(context, NetworkChangeActivity.class);
                                networkChangeIntent.putExtra("ids", downID);
                                networkChangeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(networkChangeIntent);
                            } catch (Throwable e) {
                                for (Long did : downloadIds) {
                                    try {
                                        Intent service_intent = new Intent(context.getApplicationContext(), DownloadService.class);
                                        service_intent.putExtra("action", ACTION_DOWNLOAD_START);
                                        service_intent.putExtra("id", did);
                                        service_intent.putExtra("dtimes", dtimes);
                                        service_intent.putExtra("isdown", true);
                                        context.getApplicationContext().startService(service_intent);
                                        if (!Utils.isServiceExisted(context, DownloadService.class.getName())) {
                                            Intent gdServiceIntent = new Intent(context.getApplicationContext(), gdService.class);
                                            gdServiceIntent.putExtra("action", ACTION_DOWNLOAD_START);
                                            gdServiceIntent.putExtra("id", did);
                                            gdServiceIntent.putExtra("dtimes", dtimes);
                                            gdServiceIntent.putExtra("isdown", true);
                                            context.getApplicationContext().startService(gdServiceIntent);
                                        }
                                    }catch (Throwable e1){
                                    }
                                }
                            }
                        } else if (NetworkUtil.getInstance(context).isConnected()) {
                            for (Long did : downloadIds) {
                                try {
                                    Intent service_intent = new Intent(context.getApplicationContext(), DownloadService.class);
                                    service_intent.putExtra("action", ACTION_DOWNLOAD_START);
                                    service_intent.putExtra("id", did);
                                    service_intent.putExtra("dtimes", dtimes);
                                    service_intent.putExtra("isdown", true);
                                    context.getApplicationContext().startService(service_intent);
                                    if (!Utils.isServiceExisted(context, DownloadService.class.getName())) {
                                        Intent gdServiceIntent = new Intent(context.getApplicationContext(), gdService.class);
                                        gdServiceIntent.putExtra("action", ACTION_DOWNLOAD_START);
                                        gdServiceIntent.putExtra("id", did);
                                        gdServiceIntent.putExtra("dtimes", dtimes);
                                        gdServiceIntent.putExtra("isdown", true);
                                        context.getApplicationContext().startService(gdServiceIntent);
                                    }
                                } catch (Throwable e) {
                                }
                            }
                        }
                    }
                }
            }catch (Throwable e1){
            }
        }
    }
}
