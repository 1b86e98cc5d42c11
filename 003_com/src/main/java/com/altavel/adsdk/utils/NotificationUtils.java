/*
 * Posts one download-style notification through the system NotificationManager, picking the
 * builder by API level. sendNotification and sendNotificationIntent check SDK_INT. On Android O
 * and later they register the channel and build with its id; below O they use the compat builder,
 * which takes no channel. The intent variants add a tap action to the same silent, auto-cancelling
 * setup. The manager is fetched lazily and cached, and every post uses notification id 1.
 */
package com.altavel.adsdk.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

public class NotificationUtils extends ContextWrapper {
    /**
     * The same id is used to create the channel and to build O+ notifications, so the two stay
     * linked; a builder pointing at an id that was never created shows nothing on O+.
     */
    public static final String id = "channel_消息";
    public static final String name = "下载通知";
    private NotificationManager manager;

    public NotificationUtils(Context context) {
        super(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        // High importance with vibration off and a null sound gives a prominent but silent
        // notification. Android keeps an existing channel's importance and sound, so changing
        // these values does not affect devices where the channel already exists.
        NotificationChannel channel=new NotificationChannel(id, name,NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(false);//关闭震动
        channel.setSound(null,null);
        getManager().createNotificationChannel(channel);//把渠道创建出来
    }

    /**
     * Fetches the notification service on first use and reuses it; callers go through this method
     * rather than the field, so they never see null.
     */
    private NotificationManager getManager(){
        if(manager == null){
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(String title, String content){
        // The builder only carries the channel id, so createNotificationChannel must run before
        // posting; both send methods call it first.
        return new Notification.Builder(getApplicationContext(), id)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setVibrate(null)
                .setAutoCancel(true);
    }

    public NotificationCompat.Builder getNotification_25(String title,String content){
        // This compat constructor has no channel id, so the send methods use it only below API 26,
        // where channels do not exist.
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setVibrate(null)
                .setSound(null)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setAutoCancel(true);
    }
    public void sendNotification(String title,String content){
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification notification= getChannelNotification(title,content).build();
            // Fixed id 1 in both send methods, so a new notification replaces the visible one
            // instead of adding another.
            getManager().notify(1, notification);
        }else{
            Notification notification = getNotification_25(title,content).build();
            getManager().notify(1, notification);
        }
    }

    /**
     * Same branching as sendNotification. The PendingIntent fires when the user taps the
     * notification, and auto-cancel then removes it.
     */
    public void sendNotificationIntent(String title,String content,PendingIntent pendingIntent){
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification notification= getChannelNotification(title,content,pendingIntent).build();
            getManager().notify(1, notification);
        }else{
            Notification notification = getNotification_25(title,content,pendingIntent).build();
            getManager().notify(1, notification);
        }
    }



    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(String title, String content,PendingIntent pendingIntent){
        return new Notification.Builder(getApplicationContext(), id)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setAutoCancel(true)
                .setVibrate(null)
                .setContentIntent(pendingIntent);
    }

    public NotificationCompat.Builder getNotification_25(String title, String content, PendingIntent pendingIntent){
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(pendingIntent)
                .setVibrate(null)
                .setSound(null)
                .setAutoCancel(true);
    }
}
