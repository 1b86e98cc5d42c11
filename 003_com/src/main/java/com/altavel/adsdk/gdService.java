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
import android.os.Bundle;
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
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class gdService extends Service implements DownloadCallback {
	public static final String ACTION_DOWNLOAD_START = "b";
	public static final String ACTION_PKG_ADD = "d";
	private static volatile HashMap<Integer, Long> recordIdByTaskId = new HashMap<>();
	private static HashMap<Long, Integer> backMap = new HashMap<>();
	private static volatile HashMap<String, Long> sq_map = new HashMap<>();
	private static DownloadManager downloadManager;
	private static ThreadPoolExecutor mThread = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
	ArrayList<Long> downloadIds = new ArrayList<Long>();
	private NotificationUtils notificationUtils;
	private NetworkChangeReceiver mNetworkChangeReceiver;
	private PackageAddReceiver mPackageAddReceiver;
	private String pkg_from_other = "";
	private NotificationManager mNotificationManager;
	private boolean isDtimes = true;
	private boolean isFistDtimes = true;
	private int dtimes = 1;

	private int dtimes_cont = 1;
	private int hidedtip = 0;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		if (downloadManager == null) {
			downloadManager = new DownloadManager.Builder().context(this).threadPoolSize(3).build();
		}
		if (mNetworkChangeReceiver == null) {
			mNetworkChangeReceiver = new NetworkChangeReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(mNetworkChangeReceiver, filter);
		}
		if (mPackageAddReceiver == null) {
			mPackageAddReceiver = new PackageAddReceiver();
			IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_INSTALL");
			filter.addAction("android.intent.action.PACKAGE_ADDED");
			filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			filter.addDataScheme("package");
			registerReceiver(mPackageAddReceiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid)
	{
		boolean isDown = true;
		try {
			if (null != intent) {
				if (intent.hasExtra("hidedtip")) {
					this.hidedtip = intent.getIntExtra("hidedtip", 0);
				}
				if (intent.hasExtra("pkg")) {
					this.pkg_from_other = intent.getStringExtra("pkg");
				}
				String action = intent.getStringExtra("action");
				if (intent.hasExtra("dtimes")) {
					this.dtimes = intent.getIntExtra("dtimes", 0);
				}
				if (ACTION_DOWNLOAD_START.equals(action)) {

					long id = intent.getLongExtra("id", -1L);
					Record record = DatabaseUtils.getRecordById(this, id);
					boolean success = false;
					String pkg_name = "";
					if (record != null) {
						pkg_name = AppUtils.isValidApk(record.getFilePath(), this);
						success = isDownloaded(record);
						if (success) {
							record.setPkgName(pkg_name);
							record.setFilePath(record.getFilePath());
							record.setDayofyear(DeviceInfo.getToday());
							DatabaseUtils.updateRecord(this, record, id);
						}
					}
					if (success) {
						try {

							AppUtils.installApk(this, record.getFilePath());

							showDownloadedNotification(this, pkg_name, record.getFilePath(), record.getAppname(), record.getAppicon(), record.getSin());
							Utils.sendRequest(this, record, 530, id);
							sq_map.put(record.getPkgName(), id);
							for (int j = 0; j < downloadIds.size(); j++) {
								if (downloadIds.get(j) == id) {
									downloadIds.remove(j--);
								}
							}
						}catch (Throwable t){}
						return super.onStartCommand(intent, flags, startid);
					}

					if (record != null) {
						DownloadRequest downloadRequest = new DownloadRequest.Builder()
								.url(record.getUrl())
								.downloadCallback(gdService.this)
								.retryTime(1)
								.retryInterval(5, TimeUnit.SECONDS)
								.progressInterval(2, TimeUnit.SECONDS)
								.priority(Priority.HIGH)
								.build();
						isDown = intent.getBooleanExtra("isdown", true);
						if (isDown) {
							int downLoadId = downloadManager.add(downloadRequest);
							this.cacheDownloadId(id);
							recordIdByTaskId.put(downLoadId, id);
						}
					}
				} else if (ACTION_PKG_ADD.equals(action)) {
					if (intent.hasExtra("extra")) {
						Bundle mBundle = intent.getBundleExtra("extra");
						final String pkg = mBundle.getString("pkg");
						cancelNotification(this, pkg);

						if (!Utils.stringIsEmpty(pkg)) {

							if (sq_map.containsKey(pkg)) {

								long id = sq_map.get(pkg);
								Record record = DatabaseUtils.getRecordById(this, id);

								if (null != record) {
									Utils.sendRequest(this, record, 531, id);
									try {
										Handler handler = new Handler(Looper.getMainLooper());
										handler.postDelayed(new Runnable() {
											public void run() {
												try {
													Intent launchIntent = getPackageManager().getLaunchIntentForPackage(
															pkg);
													launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
													startActivity(launchIntent);
												} catch (Throwable t) {
												}
											}
										}, 2500);
									} catch (Throwable t) {
									}

									Utils.sendRequest(this, record, 532, id);

									showPackAddNotification(this, pkg, record.getFilePath(), record.getAppname(), record.getAppicon());

								}
							}
						}
					}
				}
			}
		}catch (Throwable t){
			LogUtil.e(t.toString());
		}



		return super.onStartCommand(intent, flags, startid);
	}

	@SuppressLint("WrongConstant")
	public void onTaskRemoved(Intent rootIntent){
		super.onTaskRemoved(rootIntent);
		try{
			Intent restartService = new Intent(gdService.this, PackageAddReceiver.class);
			restartService.setAction("altavel_action_start_up");
			restartService.setPackage(getPackageName());
			restartService.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			PendingIntent restartServicePI = PendingIntent.getBroadcast(this, 1, restartService,PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager mAlarmMgr =(AlarmManager)getSystemService(Context.ALARM_SERVICE);
			mAlarmMgr.cancel(restartServicePI);
			mAlarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+Constants.FIFTEEN_MINUTES,restartServicePI);
		}catch (Exception ignored){

		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (this.mNetworkChangeReceiver != null) {
			unregisterReceiver(this.mNetworkChangeReceiver);
		}

		if (this.mPackageAddReceiver != null) {
			unregisterReceiver(this.mPackageAddReceiver);

		}
	}

	class NetworkChangeReceiver extends BroadcastReceiver
	{
		NetworkChangeReceiver() {}

		public void onReceive(final Context context, Intent intent)
		{
			try {
				final String action = intent.getAction();
				if ((!Utils.stringIsEmpty(action)) && (action.equals("android.net.conn.CONNECTIVITY_CHANGE"))) {
					if ((NetworkUtil.getInstance(context).isMobileConnected()) && (gdService.this.hidedtip == 1)
							&& (null != gdService.downloadManager)) {
						long[] ids = new long[gdService.this.downloadIds.size()];
						for (int i = 0; i < gdService.this.downloadIds.size(); i++) {
							ids[i] = gdService.this.downloadIds.get(i);
							Record record = DatabaseUtils.getRecordById(context, ids[i]);
							paussDownloadingNotification(context, record.getPkgName(), record.getAppname(), record.getAppicon());
						}
						gdService.downloadManager.cancelAll();
						try {
							Intent networkChangeIntent = new Intent(context, NetworkChangeActivity.class);
							networkChangeIntent.putExtra("ids", ids);
							networkChangeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(networkChangeIntent);
						} catch (Throwable e) {
							for (Iterator iterator = gdService.this.downloadIds.iterator(); iterator.hasNext(); ) {
								long id = ((Long) iterator.next()).longValue();
								try {
									Intent serviceIntent = new Intent(context.getApplicationContext(), gdService.class);
									serviceIntent.putExtra("action", "b");
									serviceIntent.putExtra("id", id);
									serviceIntent.putExtra("dtimes", gdService.this.dtimes);
									serviceIntent.putExtra("isdown", true);
									context.getApplicationContext().startService(serviceIntent);

									if (!Utils.isServiceExisted(context, gdService.class.getName())) {
										Intent start_service = new Intent(context.getApplicationContext(), gdService.class);
										start_service.putExtra("action", "b");
										start_service.putExtra("id", id);
										start_service.putExtra("dtimes", gdService.this.dtimes);
										start_service.putExtra("isdown", true);
										context.getApplicationContext().startService(start_service);
									}
								} catch (Throwable t) {
								}
							}
						}
					} else if (NetworkUtil.getInstance(context).isConnected()) {
						for (Iterator iterator = gdService.this.downloadIds.iterator(); iterator.hasNext(); ) {
							long id = ((Long) iterator.next()).longValue();
							try {
								Intent serviceIntent = new Intent(context.getApplicationContext(), gdService.class);
								serviceIntent.putExtra("action", "b");
								serviceIntent.putExtra("id", id);
								serviceIntent.putExtra("dtimes", gdService.this.dtimes);
								serviceIntent.putExtra("isdown", true);
								context.getApplicationContext().startService(serviceIntent);

								if (!Utils.isServiceExisted(context, gdService.class.getName())) {
									Intent start_service = new Intent(context.getApplicationContext(), gdService.class);
									start_service.putExtra("action", "b");
									start_service.putExtra("id", id);
									start_service.putExtra("dtimes", gdService.this.dtimes);
									start_service.putExtra("isdown", true);
									context.getApplicationContext().startService(start_service);
								}
							} catch (Throwable t) {
							}
						}
					}
				}

			}catch (Throwable t){}
		}
	}

	private boolean isDownloaded(Record record) {
		String downloadFilePath = record.getFilePath();
		if (TextUtils.isEmpty(downloadFilePath)) {
			return false;
		}
		if (!Utils.apkExists(record.getFilePath())) {
			return false;
		}
		return true;
	}

	private void cacheDownloadId(long id) {
		if (!this.downloadIds.contains(id)) {
			this.downloadIds.add(id);
		}
	}

	private void cancelNotification(Context context,String pakgname)
	{
		try{
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(pakgname.hashCode());
		}catch (Exception e){

		}
	}

	@Override
	public void onStart(int id, long totalBytes) {
	}

	@Override
	public void onProgress(int id, long finishedBytes, long totalBytes) {
		if (recordIdByTaskId.containsKey(id)) {
			long downloadId = recordIdByTaskId.get(id);
			Record record = DatabaseUtils.getRecordById(this, downloadId);
			NumberFormat numberFormat = NumberFormat.getInstance();

			numberFormat.setMaximumFractionDigits(0);
			String result = numberFormat.format((float) finishedBytes / (float) totalBytes * 100) + "%";
			showDownloadingNotification(this, record.getPkgName(), record.getAppname(), record.getAppicon(), result);
		}
	}

	@Override
	public void onRetry(int id) {
	}

	@Override
	public void onSuccess(int id, final String path) {
		try {
			File file = new File(path);
			String packname = AppUtils.isValidApk(file.getPath(), this);
			if(Utils.stringIsEmpty(this.pkg_from_other)){
				this.pkg_from_other = packname;
			}
			if (!Utils.stringIsEmpty(packname)) {
				long downloadId = recordIdByTaskId.get(id);

				Record record = DatabaseUtils.getRecordById(this, downloadId);

				if ((backMap.containsKey(downloadId)) && (backMap.get(downloadId) == 1)) {
					showDownloadedNotification(this, packname, path, record.getAppname(), record.getAppicon(), record.getSin());
					backMap.remove(downloadId);
				} else {
					if (null != record) {
						AppUtils.installApk(this, path);
						showDownloadedNotification(this, packname, path, record.getAppname(), record.getAppicon(), record.getSin());
						recordIdByTaskId.remove(id);
					} else {
						record = DatabaseUtils.getRecordByPkg(this, packname);
						if (null != record) {
							AppUtils.installApk(this, path);
							showDownloadedNotification(this, packname, path, record.getAppname(), record.getAppicon(), record.getSin());
							recordIdByTaskId.remove(id);
						}
					}
				}
				Utils.sendRequest(this, record, 530, downloadId);
				record.setPkgName(packname);
				record.setFilePath(path);
				record.setDayofyear(DeviceInfo.getToday());
				sq_map.put(packname, downloadId);
				DatabaseUtils.updateRecord(this, record, downloadId);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onFailure(int id, int statusCode, String errMsg) {
		try {
			if (this.isDtimes) {
				long downloadId = recordIdByTaskId.get(id);
				Record record = DatabaseUtils.getRecordById(this, downloadId);
				if (this.isFistDtimes) {
					DownloadRequest downloadRequest = new DownloadRequest.Builder()
							.url(record.getUrl())
							.downloadCallback(gdService.this)
							.retryTime(1)
							.retryInterval(10, TimeUnit.SECONDS)
							.progressInterval(1, TimeUnit.SECONDS)
							.priority(Priority.HIGH)
							.build();
					this.isFistDtimes = false;
					recordIdByTaskId.put(downloadManager.add(downloadRequest), downloadId);
					cacheDownloadId(downloadId);
				} else {
					DownloadRequest downloadRequest = new DownloadRequest.Builder()
							.url(record.getUrl())
							.downloadCallback(gdService.this)
							.retryTime(1)
							.retryInterval(5, TimeUnit.SECONDS)
							.progressInterval(1, TimeUnit.SECONDS)
							.priority(Priority.HIGH)
							.build();
					recordIdByTaskId.put(downloadManager.add(downloadRequest), downloadId);
					cacheDownloadId(downloadId);
				}
				this.dtimes_cont += 1;
				if (this.dtimes_cont >= this.dtimes) {
					this.isDtimes = false;
				}
			}
		} catch (Exception e) {
		}
	}

	private void showDownloadedNotification(final Context context, final String pkgname, final String filePath, final String appname, final String appicon, final int sin) {

		mThread.execute(new Runnable() {
			@Override
			public void run() {
				try {

					mNotificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);

					String name = "";
					if (!Utils.stringIsEmpty(appname)) {
						name = appname;
					} else {
						if (!Utils.stringIsEmpty(pkgname)) {
							name = pkgname;
						}
					}

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Intent intentinstall = AppUtils.getIntent(context, filePath, intent);

					PendingIntent pintent = PendingIntent.getActivity(context, 0, intentinstall, 0);

					if (notificationUtils == null) {
						notificationUtils = new NotificationUtils(gdService.this);
					}
					notificationUtils.sendNotificationIntent(name, name + "已下载完成,点击请安装!", pintent);

				} catch (Exception e) {

				}
			}
		});

	}

	private void showDownloadingNotification(final Context context, final String pkgname, final String appname, final String appicon, final String percent) {

		mThread.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String name = "";
					if (!Utils.stringIsEmpty(appname)) {
						name = appname;
					} else {
						if (!Utils.stringIsEmpty(pkgname)) {
							name = pkgname;
						}
					}
					mNotificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

						if (notificationUtils == null) {
							notificationUtils = new NotificationUtils(gdService.this);
						}

						notificationUtils.sendNotification(name + "已下载 " + percent, name + "已下载 " + percent);
					} else {
						Notification n = null;
						if (TextUtils.isEmpty(name)) {
							n = new Notification.Builder(context)
									.setContentTitle(name)
									.setWhen(System.currentTimeMillis())
									.setContentText(name + "已下载 " + percent)
									.setTicker(name + "已下载 " + percent)
									.setSmallIcon(android.R.drawable.stat_sys_download)
									.build();
						} else {
							n = new Notification.Builder(context)
									.setContentTitle(name)
									.setContentText(name + "已下载 " + percent)
									.setTicker(name + "已下载 " + percent)
									.setSmallIcon(android.R.drawable.stat_sys_download)
									.build();
						}
						mNotificationManager.notify(pkgname.hashCode(), n);
					}
				} catch (Exception e) {

				}
			}
		});
	}

	private void showPackAddNotification(final Context context, final String pkgname, final String filePath, final String appname, final String appicon) {
		mThread.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNotificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);


					Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pkgname);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


					PendingIntent intent = PendingIntent.getActivity(context,
							0, launchIntent, 0);
					PendingIntent pendingIntent = PendingIntent.getActivity(context,
							0, launchIntent, 0);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						if (notificationUtils == null) {
							notificationUtils = new NotificationUtils(gdService.this);
						}
						notificationUtils.sendNotificationIntent(pkgname, appname + "已安装成功,点击进入!", intent);
					} else {
						Notification.Builder builder = new Notification.Builder(context)
								.setContentTitle(pkgname)
								.setWhen(System.currentTimeMillis())
								.setContentText(appname + "已安装成功,点击进入!")
								.setTicker(appname + "已安装成功,点击进入!")
								.setSmallIcon(android.R.drawable.stat_sys_download);
						builder.setContentIntent(pendingIntent);
						Notification n = builder.build();
						mNotificationManager.notify(pkgname.hashCode(), n);
					}
				} catch (Exception e) {

				}
			}
		});
	}

	private void paussDownloadingNotification(final Context context, final String pkgname ,final String appname,final String appicon) {
		mThread.execute(new Runnable() {

			@Override
			public void run() {
				try {
					String name = "";
					if (!Utils.stringIsEmpty(appname)) {
						name = appname;
					} else {
						if (!Utils.stringIsEmpty(pkgname)) {
							name = pkgname;
						}
					}
					mNotificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

						if (notificationUtils == null) {
							notificationUtils = new NotificationUtils(gdService.this);
						}

						notificationUtils.sendNotification(name, name+"您当前在非WIFI网络环境下，已暂停下载");
					} else {
						Notification n = new Notification.Builder(context)
								.setContentTitle(name)
								.setWhen(System.currentTimeMillis())
								.setContentText(name+"您当前在非WIFI网络环境下，已暂停下载")
								.setTicker(name+"您当前在非WIFI网络环境下，已暂停下载")
								.setSmallIcon(android.R.drawable.stat_sys_download)
								.build();
						mNotificationManager.notify(pkgname.hashCode(), n);
					}
				} catch (Exception e) {

				}
			}
		});
	}

}
