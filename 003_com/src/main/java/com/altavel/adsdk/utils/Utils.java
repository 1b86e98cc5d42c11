/*
 * Static helpers for an ad SDK. They check and rewrite click and report URLs, clean up downloaded
 * package files, build a close button and bitmaps from views, read device identifiers, and keep
 * pending report URLs. Report URL lists are stored as one string joined with "@@" by list2String
 * and split back by string2List. insertDownloadRecord writes these strings into a Record.
 * sendRequest later picks one report type's list through getSendUrls, sends it, and after each
 * success writes the shrunken list back through getRecordByRUrls and DatabaseUtils. Many methods
 * catch their own exceptions and fall back to the input, an empty value or null; readStream and
 * isOneHours declare checked exceptions instead.
 */
package com.altavel.adsdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bun.miitmdid.supplier.IdSupplier;
import com.bun.miitmdid.supplier.InnerIdSupplier;
import com.bun.miitmdid.utils.SupplierListener;
import com.calbetor.activity.BaseActivity;
import com.calbetor.builder.AdSlot;
import com.calbetor.builder.FeedSlot;
import com.calbetor.feed.JMobFeedAd;
import com.calbetor.feed.LooadFeed;
import com.calbetor.fullscreenvideo.LoadFullScreenVideo;
import com.calbetor.listener.OnFullScreenVideoAdListener;
import com.calbetor.listener.OnSendReportListener;
import com.calbetor.utils.LogUtil;
import com.calbetor.video.jmvideoplay.JMobVideoPlayer;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.report.ReportRule;
import com.altavel.adsdk.widget.CloseView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static boolean isHttpUrl(String url) {
        // Null, empty and the literal "null" are all rejected first. The prefix test is
        // case-sensitive, so "HTTP:" returns false.
        if (stringIsEmpty(url)) return false;
        if (url.startsWith("http:") || url.startsWith("https:")) return true;
        return false;
    }

    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        try {
            // An exception from the package manager is treated the same as no matching activity.
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
            if (activities.isEmpty()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;

    }

    /**
     * Returns the package of the first resolved activity that has non-null activity info and
     * package name. Returns null when nothing resolves, when no entry qualifies, or on any
     * exception.
     */
    public static String getPakaNameFromDeepLinkIntent(Context context, Intent intent) {
        String packageName = null;
        try {
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
            if (activities.isEmpty()) {
                return packageName;
            }
            for (ResolveInfo resolveInfo : activities) {
                if (resolveInfo != null && resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null) {
                    packageName = resolveInfo.activityInfo.packageName;
                    return packageName;
                }
            }
        } catch (Exception e) {
            return packageName;
        }

        return packageName;

    }

    public static ArrayList<String> string2List(final String str) {
        ArrayList<String> list = new ArrayList<>();
        try {
            list.addAll(Arrays.asList(str.split("@@")));
        } catch (Exception e) {
        }
        return list;
    }

    public static String list2String(final List<String> list) {
        StringBuffer sb = new StringBuffer();
        try {
            for (String item : list) {
                sb.append(item).append("@@");
            }
        } catch (Exception e) {
        }

        return sb.toString();
    }

    public static void showToast(Context context, String info) {
        Toast toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Reads to end of stream in 1024-byte chunks and closes the input stream. Callers must not use
     * the stream afterwards. Read errors propagate to the caller.
     */
    public static byte[] readStream(final InputStream is) throws Exception {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bs.write(buffer, 0, len);
        }
        bs.close();
        is.close();
        return bs.toByteArray();
    }

    // tmp apk
    public static boolean apkExists(String path) {
        // Returns false when the file is missing, or when the path has ".tmp" but neither ".apk"
        // nor ".ap". Any other existing path counts as present.
        File apk = new File(path);

        if (!apk.exists()) {
            return false;
        }

        if (!path.contains(".apk") && !path.contains(".ap") && path.contains(".tmp")) {
            return false;
        }

        return true;
    }


    public static void DeleteDownLoadContentFileByTimeInterval(Context mContext) {

        try {
            // A stored time of 0 means no cleanup timestamp has been recorded yet. Saving one here
            // starts the one-day interval instead of deleting right away.
            if (PreferencesHelper.getInstance(mContext).getDelDirTime() == 0) {
                PreferencesHelper.getInstance(mContext).saveDelDirTime();
            }

            long delTime = PreferencesHelper.getInstance(mContext).getDelDirTime();

            // Integer division counts whole days. For example, 1.9 days gives 1 and triggers
            // cleanup, while 0.9 days gives 0 and does not. Passing false empties the download
            // directory but keeps it, and the saved time then restarts the interval.
            if ((System.currentTimeMillis() - delTime) / (1000 * 3600 * 24) >= 1) {
                deleteDirWihtFile(new File(DownloadService.DL_PATH), false);
                PreferencesHelper.getInstance(mContext).saveDelDirTime();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Deletes every file under dir recursively. Nested directories are emptied but always kept,
     * because the recursion passes false. dir itself is removed only when isListFile is true and
     * it is already empty. A null from listFiles throws and is swallowed by the catch.
     */
    public static void deleteDirWihtFile(File dir, boolean isListFile) {
        try {
            if (dir == null || !dir.exists() || !dir.isDirectory())
                return;
            for (File file : dir.listFiles()) {
                if (file.isFile())
                    file.delete(); // 删除所有文件
                else if (file.isDirectory())
                    deleteDirWihtFile(file, false); // 递规的方式删除文件夹
            }

            if (isListFile == true) {
                dir.delete();// 删除目录本身
            }
        } catch (Throwable e) {

        }
    }

    /**
     * The result of delete is ignored, so a failed delete is silent.
     */
    public static void deleteFile(File file) {

        if (file == null || !file.exists()) {
            return;
        }

        if (file.exists()) {
            file.delete();
        }


    }

    //动态获取url
    public static String getUrlFromDepLink(String url) {
        // When no suitable params value parses, the original url is returned. For example, a
        // params value of {"url":"X"} yields X. If several params values parse, the last one wins.
        // A value that mentions url but is not valid JSON only prints a stack trace.
        String ans = url;
        Uri uri = Uri.parse(url);
        Set<String> set = Uri.parse(url).getQueryParameterNames();
        for (String p : set) {
            if (p.equals("params")) {
                List<String> values = uri.getQueryParameters("params");
                for (String value : values) {
                    if (value.contains("url")) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(value);
                            ans = json.getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return ans;
    }


    /**
     * The list is changed in place and also returned. A null list or an empty clickId returns the
     * input untouched. Each "__CLICK_ID__" is replaced through a regex, and clickId is used as the
     * replacement string.
     */
    public static ArrayList<String> replaceClickId(ArrayList<String> urls, String clickId) {
        if (urls == null || TextUtils.isEmpty(clickId)) {
            return urls;
        }
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            url = url.replaceAll("__CLICK_ID__", clickId);
            urls.set(i, url);
        }
        return urls;
    }

    public static String changeFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // Cuts the URL right after ".ap" of the first ".apk". For example, "dir/a.apk?x=1" becomes
        // "dir/a.ap". When ".apk" sits at index 0, the URL is returned unchanged.
        if (url.contains(".apk")) {
            int index = url.indexOf(".apk");
            if (index > 0) {
                url = url.substring(0, index + 3);
            }
        }

        return url;
    }

    /**
     * Only sizes 26 to 36 are scaled by density: 30 at density 2.0 gives 60. Any other value
     * returns def unscaled.
     */
    public static int getBtnsz(int def, int btnsz, float density) {
        int ans = def;
        if (btnsz > 25 && btnsz <= 36) {
            ans = (int) (btnsz * density);
        }
        return ans;
    }


    public static String getDate() {
        // Uses the default locale and time zone, so the same instant can give different dates on
        // different devices.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date());
    }

    public static String getDate(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date());
    }

    public static boolean isAPK(String url) {
        try {
            // A path ending in ".apk", in any case, or a raw URL ending in ".apk" is enough on its
            // own.
            if (Uri.parse(url).getPath().toLowerCase().endsWith(".apk") || url.endsWith(".apk")) {
                return true;
            }

            // Past this point, only URLs that carry the click coordinate block (down_x, down_y,
            // up_x, up_y) are examined further. All others are not APKs.
            if (!(url.contains("&s={\"down_x\":") && url.contains("down_y")
                    && url.contains("up_x") && url.contains("up_y"))) {
                return false;
            }

            // 去掉坐标参数后再判断是否以.apk结尾
            if (Uri.parse(url).getPath().toLowerCase().endsWith(".apk")) {
                return true;
            }

            // Cuts everything from the "&s={\"down_x\":" marker onward and tests the remainder
            // both as a raw string and as a parsed path. A failure in parsing lands in the catch
            // and returns false.
            String surl = url.substring(0, url.indexOf("&s={\"down_x\":"));
            if (surl.endsWith(".apk")) {
                return true;
            } else {
                if (Uri.parse(surl).getPath().toLowerCase().endsWith(".apk")) {
                    return true;
                }
            }

        } catch (Throwable e) {
            return false;
        }

        return false;
    }

    public static boolean isOneHours(String s, String e, int time) throws Exception {
        // Both strings must match "yyyy-M-d HH:mm:ss", or parse throws ParseException to the
        // caller.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d HH:mm:ss");

        Date s_date = simpleDateFormat.parse(s);
        Date e_date = simpleDateFormat.parse(e);

        long diff = e_date.getTime() - s_date.getTime();
        // For example, a 90-minute difference gives 1.5 hours, which is false for time 1 and true
        // for time 2. When e is earlier than s, the difference is negative, so the result is
        // always true.
        double hours = (double) diff * 1.0 / (1000 * 60 * 60);
        if (hours <= time) {
            return true;
        }
        return false;
    }

    public static boolean stringIsEmpty(String string) {
        return (null == string || string.isEmpty() || string.equals("null"));
    }

    public static View getDrawCloseView(final Activity activity, int size) {

        // Sizes outside 25 to 36 fall back to 26. The clickable container is size + 44 dp square,
        // and the close icon gets size - 8 dp padding on each side. At 26 that gives a 70 dp
        // container and 18 dp padding.
        if (size < 25 || size > 36) {
            size = 26;
        }
        RelativeLayout parent = new RelativeLayout(activity);
        int lw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size + 44,
                activity.getResources().getDisplayMetrics());

        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size - 8,
                activity.getResources().getDisplayMetrics());

        parent.setLayoutParams(new RelativeLayout.LayoutParams(lw, lw));

        CloseView close = new CloseView(activity);
        close.setPadding(px, px, px, px);
        close.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(close);
        // The listener sits on the whole container, not only the icon, so the larger area finishes
        // the activity. The isFinishing check avoids finishing twice.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });


        return parent;
    }

    public static String replaceXY(String url, float x, float y, float xup, float yup, String deviceId) {

        // Coordinates are cut to whole pixels by the int casts: 12.7 becomes 12. "__DWXY__" and
        // "__UPXY__" take the form XxY, while the IT_CLK_PNT macros take single numbers.
        url = url.replaceAll("__DWXY__", (int) x + "x" + (int) y).
                replaceAll("__UPXY__", (int) xup + "x" + (int) yup);
        url = url.replaceAll("IT_CLK_PNT_DOWN_X", (int) x + "").
                replaceAll("IT_CLK_PNT_DOWN_Y", (int) y + "").
                replaceAll("IT_CLK_PNT_UP_X", (int) xup + "").
                replaceAll("IT_CLK_PNT_UP_Y", (int) yup + "");
        return url;
    }


    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the exact fully qualified class name of each running service reported by
        // ActivityManager.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        if (!(serviceList.size() > 0)) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                return true;
            }
        }
        return false;
    }


    public static long insertDownloadRecord(Context context, AdEntity entity) {

        Record record = new Record();
        // The URL must be set before the preference writes below, because both are keyed by
        // record.getUrl().
        record.setUrl(entity.lpg);
        record.setPkgName(entity.pkg);
        record.setCname(Utils.list2String(entity.cname));
        record.setIaction(entity.iaction);
        record.setDownsucc(list2String(entity.downsucc));

        try {
            // list2String turns a null or empty list into "", so install and activation URLs are
            // stored only when at least one exists. Errors from the preference writes are
            // swallowed, and the record is still inserted.
            if (!stringIsEmpty(list2String(entity.installsucc))) {
                PreferencesHelper.getInstance(context).savaInstallsucc(record.getUrl(), list2String(entity.installsucc));
                record.setInstallsucc(list2String(entity.installsucc));
            }

            if (!stringIsEmpty(list2String(entity.appactive))) {
                PreferencesHelper.getInstance(context).savaAppactive(record.getUrl(), list2String(entity.appactive));
                record.setAppactive(list2String(entity.appactive));
            }
        } catch (Throwable error) {
        }

        record.setApkmd5(entity.md5);
        record.setSin(entity.sin);
        record.setRpt(entity.rpt);
        record.setAppname(entity.appname);
        record.setAppicon(entity.appicon);

        // Returns whatever DatabaseUtils.insertRecord returns. sendRequest later takes an id as
        // sq_id to update this row.
        return DatabaseUtils.insertRecord(context, record);
    }

    public static Bitmap view2Bitmap(View view) {
        int w = view.getWidth();
        int h = view.getHeight();

        // A view with zero width or height makes createBitmap throw, for example before it has
        // been laid out.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // Filling with white first means transparent parts of the view come out white, not
        // transparent.
        c.drawColor(Color.WHITE);

        view.layout(0, 0, w, h);
        view.draw(c);

        return bmp;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blur(Context context, Bitmap image) {
        Bitmap outputBitmap;
        try {
            // The image is shrunk to 40% before blurring: 1000x500 becomes 400x200. The returned
            // bitmap is therefore smaller than the input.
            float BITMAP_SCALE = 0.4f;
            int width = Math.round(image.getWidth() * BITMAP_SCALE);
            int height = Math.round(image.getHeight() * BITMAP_SCALE);
            Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);

            outputBitmap = Bitmap.createBitmap(inputBitmap);
            RenderScript rs = RenderScript.create(context);
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
            // ScriptIntrinsicBlur accepts radii up to 25. The RenderScript objects are destroyed
            // only on the success path.
            blurScript.setRadius(23);
            blurScript.setInput(tmpIn);
            blurScript.forEach(tmpOut);
            tmpOut.copyTo(outputBitmap);
            tmpIn.destroy();
            tmpOut.destroy();
            blurScript.destroy();
            rs.destroy();

        } catch (Exception e) {
            e.printStackTrace();
            // On an exception or out-of-memory error, the original full-size image is returned
            // unblurred.
            return image;
        } catch (OutOfMemoryError o) {
            return image;
        }


        return outputBitmap;
    }

    @SuppressLint("MissingPermission")
    public static String getSerialNumber() {
        String serialNumber = "";
        try {
            // First tries the hidden SystemProperties.get through reflection, for the
            // "ro.serialno" property.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNumber = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {

        }

        try {
            if (stringIsEmpty(serialNumber)) {
                // Build.getSerial needs phone-state permission. A SecurityException is caught,
                // leaving the value empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    serialNumber = Build.getSerial();
                } else {
                    serialNumber = Build.SERIAL;
                }

            }
        } catch (Exception e) {

        }

        try {
            // Another Build.getSerial attempt on API 26 and up, used when the earlier steps left
            // the value empty. If every step fails, the result may be "" or whatever the last
            // source returned.
            if (stringIsEmpty(serialNumber) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serialNumber = Build.getSerial();
            }
        } catch (Exception e) {

        }


        return serialNumber;
    }


    public static ArrayList<String> getReportUrls(ArrayList<String> primary, ArrayList<String> fallback) {

        // Uses fallback unless primary has at least one element. A null or empty primary returns
        // fallback, which may itself be null.
        ArrayList<String> ans = fallback;

        if (primary != null && !primary.isEmpty()) {
            ans = primary;
        }

        return ans;
    }


    public static String getRigthWH(Context context) {
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);

        // Returns a URL-encoded fragment: %26 encodes "&" and %3D encodes "=", so it decodes to
        // "&sw=<width>&sh=<height>".
        return "%26sw%3D" + screenWidth + "%26sh%3D" + screenHeight;
    }

    public static String getErroWH(Context context) {
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);

        // Same encoded fragment as getRigthWH, but the screen height is placed under sw and the
        // width under sh.
        return "%26sw%3D" + screenHeight + "%26sh%3D" + screenWidth;

    }



    public static void buildSdk(Context c) {
        // Requests three feed ads at 640x320 and a full-screen video ad with an empty slot id.
        // Every callback body is empty, so results and failures are ignored.
        FeedSlot feedSlot = new FeedSlot.Builder(c, "").setAdCount(3).setImageAcceptedSize(640, 320).build();
        LooadFeed looadFeed = new LooadFeed();
        looadFeed.initLoad(feedSlot, new LooadFeed.LooadFeedListener() {
            @Override
            public void onSuccess(List<JMobFeedAd> list) {

            }

            @Override
            public void onFail(String s) {

            }
        });

        JMobVideoPlayer jMobVideoPlayer = new JMobVideoPlayer(c);
        AdSlot adSlot = new AdSlot.Builder(c, "").setImageAcceptedSize(640, 320).setMute(false).build();
        LoadFullScreenVideo loadFullScreenVideo = new LoadFullScreenVideo();
        loadFullScreenVideo.loadFullScreenVideoAd(adSlot, new OnFullScreenVideoAdListener() {
            @Override
            public void onFullScreenVideoAdReady() {

            }

            @Override
            public void onFullScreenVideoAdShow() {

            }

            @Override
            public void onFullScreenVideolAdClick(boolean complete) {

            }

            @Override
            public void onFullScreenVideoAdClose(BaseActivity baseActivity) {

            }

            @Override
            public void onFullScreenVideoAdComplete() {

            }

            @Override
            public void onFullScreenVideoAdFail(String message) {

            }
        });


        InnerIdSupplier innerIdSupplier = new InnerIdSupplier() {
            @Override
            public void a(SupplierListener supplierListener) {
                // The supplier reports success to its listener, yet its inner supplier says it is
                // unsupported and returns null for every identifier.
                supplierListener.OnSupport(true, new IdSupplier() {
                    @Override
                    public boolean isSupported() {
                        return false;
                    }

                    @Override
                    public String getOAID() {
                        return null;
                    }

                    @Override
                    public String getVAID() {
                        return null;
                    }

                    @Override
                    public String getAAID() {
                        return null;
                    }

                    @Override
                    public void shutDown() {

                    }
                });
            }

            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String getUDID() {
                return null;
            }

            @Override
            public String getOAID() {
                return null;
            }

            @Override
            public String getVAID() {
                return null;
            }

            @Override
            public String getAAID() {
                return null;
            }

            @Override
            public void shutDown() {

            }

            @Override
            public boolean b() {
                return false;
            }
        };
    }


    public static String getViewLocation(View view) {
        try {
            int positon[] = new int[2];

            view.getLocationOnScreen(positon);

            int scene_x = positon[0];
            int scene_y = positon[1];

            // Returns the view's own width and height in the same encoded "&sw=...&sh=..." form as
            // getRigthWH. It returns null if the view call throws.
            return "%26sw%3D" + view.getWidth() + "%26sh%3D" + view.getHeight();
        } catch (Throwable error) {

        }
        return null;
    }

    public static String getChangeUrl(String url, String ori_x, String ori_y, String target) {
        try {
            // When either search string is empty, the URL is returned unchanged.
            if (stringIsEmpty(ori_y) || stringIsEmpty(ori_x)) {
                return url;
            }

            if (stringIsEmpty(ori_x)) {
                return url;
            }

            if (url.contains(ori_x)) {
                // ori_x and ori_y are used as regular expressions, so any regex metacharacters in
                // them are interpreted, not matched literally.
                url = url.replaceAll(ori_x, target);
            }

            if (url.contains(ori_y)) {
                url = url.replaceAll(ori_y, target);
            }
        } catch (Throwable error) {

        }
        return url;
    }


    //发送上报，成功后更新记录中剩余的url
    public static void sendRequest(final Context context, final Record record, final int send_type, final long sq_id) {
        try {
            // Unknown send types give "" from getSendUrls, so nothing is sent.
            String send_urls = getSendUrls(record, send_type);
            if (!stringIsEmpty(send_urls)) {
                final ArrayList<String> send_lists = string2List(send_urls);
                // send_lists is shared by all success callbacks of this report. Each success
                // removes the sent URL and persists what is left, so a later call sends only URLs
                // not yet confirmed.
                new ReportRule.Builder().arrayList(send_lists).sendTypeId(send_type).setRequestListener(new OnSendReportListener() {
                    @Override
                    public void onSuccess(String url) {
                        try {
                            send_lists.remove(url);//如果有相同的url appactive和installsucc以及downsucc 或者本身集合就只有1个  则是紧挨着url的@@
                            send_lists.remove(url + "@@");
                            // getRecordByRUrls mutates the same Record passed in, so every
                            // callback writes into one shared object before updating row sq_id.
                            Record new_record = getRecordByRUrls(record, send_type, send_lists);
                            DatabaseUtils.updateRecord(context, new_record, sq_id);
                        } catch (Throwable error) {

                        }
                    }
                }).build().sendReportTrack();
            }
        } catch (Throwable error) {

        }
    }


    /**
     * Writes the remaining URLs back into the field that matches send_type, in place. Types other
     * than 530, 531 and 532, or a null list, leave the record unchanged.
     */
    private static Record getRecordByRUrls(Record record, int send_type, ArrayList<String> arrayList) {
        if (arrayList == null) {
            return record;
        }

        switch (send_type) {
            case 530:
                record.setDownsucc(list2String(arrayList));
                break;
            case 531:
                record.setInstallsucc(list2String(arrayList));
                break;
            case 532:
                record.setAppactive(list2String(arrayList));
                break;
        }

        return record;
    }


    /*
     * 按上报类型获取相对应的url记录：530 下载完成，531 安装完成，532 激活
     */
    public static String getSendUrls(Record record, int send_type) {
        // Stays "" for any other type. The getters may return null, which stringIsEmpty in
        // sendRequest also treats as nothing to send.
        String send_urls = "";

        switch (send_type) {

            case 530:
                send_urls = record.getDownsucc();
                break;
            case 531:
                send_urls = record.getInstallsucc();
                break;
            case 532:
                send_urls = record.getAppactive();
                break;

        }

        return send_urls;
    }

    public static String getMSAStr(int code) {
        String errorStr = null;
        // Each of the five known codes maps to a fixed message, which is logged as a warning and
        // returned. Any other code returns null and logs nothing.
        if (code == 1008612) {
            errorStr = "不支持的设备";
        } else if (code == 1008613) {
            errorStr = "加载配置文件出错";
        } else if (code == 1008611) {
            errorStr = "不支持的设备厂商";
        } else if (code == 1008614) {
            errorStr = "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程";
        } else if (code == 1008615) {
            errorStr = "反射调用出错";
        }

        if (!stringIsEmpty(errorStr)) {
            LogUtil.w("OAID获取异常:" + errorStr);
        }

        return errorStr;
    }

}
