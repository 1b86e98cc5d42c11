/*
 * Wraps a single SharedPreferences file as a process-wide singleton holding the ad SDK's
 * identifiers, timestamps and counters. Each getter opens the file and returns a default for an
 * absent key, and each saver opens an editor and commits synchronously. Many entries are scoped by
 * joining an ad or app id with a fixed suffix, so one file holds counters for any number of ads.
 * Some savers normalize or clamp before writing: device ids are trimmed and capped, IMEI lists are
 * merged and filtered, and the no-ad values have floors. getInstance must receive a non-null
 * context once before any accessor is used.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.altavel.adsdk.info.DeviceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class PreferencesHelper {
    /**
     * Every method opens this one file, so clear() wipes global and per-ad keys alike.
     */
    private static final String NAME = "Altavel";

    public static final String DID = "altavel_did";
    public static final String CONFIG_TIME = "config_time";
    public static final String COLLECT_TIME = "collect_time";
    public static final String HEART_TIME = "heart_time";
    public static final String COLLECT_INDEX = "collect_index";
    public static final String IM = "im";
    public static final String NR = "NR";
    public static final String LGD = "lgd";
    public static final String LTD = "ltd";
    public static final String MI_APPID = "MI_APPID";
    public static final String MI_INTERST = "MI_INTERST";
    public static final String MI_SPLASH = "MI_SPLASH";


    public static final String APPID = "appid";
    public static final String DEL_DIR_TIME = "DEL_DIR_TIME";
    public static final String NATIVE_TIME = "NATIVE_TIME";
    private static final String SIGNIN_AID = "SIGNIN_AID";
    /**
     * Per-ad keys are the aid followed by the suffix; for example, aid "42" with STIME gives the
     * key "42STIME". Times are stored as strings in whatever format the caller passes.
     */
    public static final String STIME = "STIME";//开始请求时间
    public static final String BTIME = "BTIME";//第一次广告展示时间
    public static final String ITIME = "ITIME";//上次广告展示时间
    public static final String VTIME = "VTIME";//第一次广告下载完成时间
    public static final String CTIME = "CTIME";//上次广告下载完成时间
    public static final String NTIME = "NTIME";//第一次广告展示失败时间
    private static final String SCONT = "SCONT";//开始请求次数
    private static final String BCONT = "BCONT";//广告展示次数
    private static final String ICONT = "ICONT";//广告展示失败次数
    private static final String VCONT = "VCONT";//下载完成次数
    private static final String CCONT = "CCONT";//下载失败次数
    private static final String NCONT = "NCONT";//广告连续展示失败次数
    private static final String NOADNUM = "NOADNUM";
    private static final String NOADWAIT = "NOADWAIT";//repeatCount的时候使用，用来控制单次广告展示的次数
    public static final String VURL_MD5 = "VURL_MD5"; // 视频地址列表
    public static final String PLAYVURL_TIME = "PLAYVURL_TIME";//播放视频的时间
    /**
     * These two are instance fields, not constants, but they are used the same way, as suffixes
     * after an aid.
     */
    private String INSTALL_SUCC = "INSTALL_SUCC";//安装成功
    private String APPACTIVE = "APPACTIVE";//激活成功

    public void clear() {
        // Removes every key, including the device id, the IMEI list and all per-ad counters.
        // commit blocks until the file is written.
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.clear();
        edit.commit();

    }

    public String getAppid() {
        // Returns an empty string when unset, while the MI_* getters below return null, so callers
        // must check for each differently.
        return context
                .getSharedPreferences(NAME,
                        Context.MODE_PRIVATE).getString(APPID, "");
    }

    public void saveAppid(String appid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(APPID, appid);
        edit.commit();
    }

    /**
     * Milliseconds from the last saveHeartTime call, or 0 if never saved, so now minus this value
     * is very large on first run.
     */
    public long getHeartTime() {
        return context
                .getSharedPreferences(NAME, Context.MODE_PRIVATE)
                .getLong(HEART_TIME, 0);
    }

    public void saveHeartTime() {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(HEART_TIME, System.currentTimeMillis());
        edit.commit();
    }

    public String getMI_APPID() {
        return context
                .getSharedPreferences(NAME,
                        Context.MODE_PRIVATE).getString(MI_APPID, null);
    }

    public void saveMI_APPID(String appid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(MI_APPID, appid);
        edit.commit();
    }

    public String getMI_INTERST() {
        return context
                .getSharedPreferences(NAME,
                        Context.MODE_PRIVATE).getString(MI_INTERST, null);
    }

    public void saveMI_INTERST(String appid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(MI_INTERST, appid);
        edit.commit();
    }

    public String getMI_SPLASH() {
        return context
                .getSharedPreferences(NAME,
                        Context.MODE_PRIVATE).getString(MI_SPLASH, null);
    }

    public void saveMI_SPLASH(String appid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(MI_SPLASH, appid);
        edit.commit();
    }


    /**
     * Static, so any instance method can read it; the private constructor sets it.
     */
    private static PreferencesHelper instance;
    private static Context context;

    private PreferencesHelper(Context context) {
        // Keeps the application context rather than the caller's, so the static field does not
        // hold on to an Activity.
        PreferencesHelper.context = context.getApplicationContext();
    }

    /**
     * Lazy singleton guarded by the class lock. The first non-null context creates the instance,
     * and later contexts are ignored. If no instance exists yet and context is null, the method
     * returns null.
     */
    public static synchronized PreferencesHelper getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new PreferencesHelper(context);
        }
        return instance;
    }

    /**
     * MODE_MULTI_PROCESS asks Android to reload the file if another process changed it. The value
     * is false until saveNR has run.
     */
    public boolean isNeverRun() {
        return context
                .getSharedPreferences(NAME,
                        Context.MODE_MULTI_PROCESS).getBoolean(NR, false);
    }

    public void saveNR() {
        // Any exception during the write is swallowed, leaving the flag unchanged and the caller
        // unaware.
        try {
            SharedPreferences settings = context.getSharedPreferences(NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean(NR, true);
            edit.commit();
        } catch (Exception e) {
        }
    }


    public int getCollectIndex() {
        return context.getSharedPreferences(NAME,
                Context.MODE_MULTI_PROCESS).getInt(COLLECT_INDEX, 0);
    }

    public void saveCollectIndex() {
        try {
            SharedPreferences settings = context.getSharedPreferences(NAME,
                    Context.MODE_PRIVATE);

            // Reads the stored value and writes one more: absent becomes 1, and 4 becomes 5. Only
            // clear() resets it.
            int count = settings.getInt(COLLECT_INDEX, 0) + 1;
            SharedPreferences.Editor edit = settings.edit();
            edit.putInt(COLLECT_INDEX, count);
            edit.commit();
        } catch (Exception e) {
        }
    }

    public int getCollectTime() {
        return context.getSharedPreferences(NAME,
                Context.MODE_MULTI_PROCESS).getInt(COLLECT_TIME, 0);
    }

    public void saveCollectTime() {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_MULTI_PROCESS);

        // Stores the int from DeviceInfo.getToday() rather than a timestamp, so it equals a later
        // getToday() result only on the same day; the getter's 0 means never saved.
        int today = DeviceInfo.getToday();

        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(COLLECT_TIME, today);
        edit.commit();
    }


    public int getConfigTime() {
        return context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE).getInt(CONFIG_TIME, 0);
    }

    public void saveConfigTime() {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);

        // Same day-stamp scheme as saveCollectTime, but opened with MODE_PRIVATE for both read and
        // write.
        int today = DeviceInfo.getToday();

        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(CONFIG_TIME, today);
        edit.commit();
    }

    public String getLgd() {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);

        return settings.getString(LGD, "");
    }

    public void saveLgd(String lgd) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(LGD, lgd);
        edit.commit();
    }

    public String getLtd() {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);

        return settings.getString(LTD, "");
    }

    public void saveLtd(String ltd) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(LTD, ltd);
        edit.commit();
    }

    public String getDid() {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        // Normalizes on read as well as on write, so a value stored by other means still comes
        // back without dashes, trimmed and at most 32 characters; null stays null.
        String did = settings.getString(DID, null);
        if (did != null)
            did = did.replace("-", "").trim();
        if (did != null && did.length() > 32)
            did = did.substring(0, 32);
        return did;
    }

    public void saveDid(String did) {
        // Example: a 36-character UUID loses its four dashes and becomes 32 characters, so the cap
        // leaves it whole; longer ids keep their first 32. A null did goes to putString, which
        // Android treats as removing the key.
        if (did != null)
            did = did.replace("-", "").trim();
        if (did != null && did.length() > 32)
            did = did.substring(0, 32);

        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(DID, did);
        edit.commit();
    }

    //saveIMEI
    public ArrayList<String> saveIMEI(String ims) {
        // ims must not be null, since it is uppercased first. Uppercasing makes hex tokens that
        // differ only in case equal in the set below.
        ims = ims.toUpperCase();
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        Set<String> imeis = new HashSet<String>();

        // The stored list is one '_'-joined string. StringTokenizer skips empty tokens, so the
        // trailing '_' written below adds nothing.
        String im = settings.getString(IM, "");

        StringTokenizer st = new StringTokenizer(im, "_");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            // Tokens already stored are checked again, so an entry that fails isIMEI drops out on
            // the next save.
            if (isIMEI(token))
                imeis.add(token);
        }
        im = "";
        // Merging through a HashSet removes duplicates. Stored X and Y plus input "y_z" give {X,
        // Y, Z}, provided each token passes isIMEI.
        st = new StringTokenizer(ims, "_");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (isIMEI(token))
                imeis.add(token);
        }

        ArrayList<String> imeiList = new ArrayList<String>();
        // HashSet order is unspecified, so the returned list and the rebuilt string may come out
        // in a different order between saves. Each entry is followed by '_'.
        for (String imei : imeis
                ) {
            imeiList.add(imei);
            im += imei + "_";
        }

        SharedPreferences.Editor edit = settings.edit();
        edit.putString(IM, im);
        edit.commit();
        return imeiList;
    }

    /**
     * IMEI     国际移动设备识别码（International Mobile Equipment Identity的缩写）
     */
    public static boolean isIMEI(String imei) {
        // Together with the length checks, this accepts 13 to 18 hex digits of either case. For
        // example, 123456789012345 (15 digits) passes and a 12-digit value fails. Values
        // containing nine identical digits in a row, 0 through 9, are rejected; runs of hex
        // letters are not. The null check comes first, so null returns false.
        Pattern p = Pattern.compile("^[0-9A-Fa-f]{13,18}+$");
        if (imei != null && imei.length() >= 12 && imei.length() <= 18 && (p.matcher(imei).matches()) && !imei.contains("000000000")
                && !imei.contains("111111111") && !imei.contains("222222222") && !imei.contains("333333333") && !imei.contains("444444444")
                && !imei.contains("555555555") && !imei.contains("666666666") && !imei.contains("777777777") && !imei.contains("888888888")
                && !imei.contains("999999999")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Milliseconds from the last saveDelDirTime call, or 0 if never saved; getNativeTime follows
     * the same scheme.
     */
    public long getDelDirTime() {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getLong(DEL_DIR_TIME, 0);
    }

    public void saveDelDirTime() {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(DEL_DIR_TIME, System.currentTimeMillis());
        edit.commit();
    }

    public void saveNativeTime() {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(NATIVE_TIME, System.currentTimeMillis());
        edit.commit();
    }

    public long getNativeTime() {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getLong(NATIVE_TIME, 0);
    }

    /**
     * The key is the SIGNIN_AID prefix followed by appid, the reverse of the aid-plus-suffix keys,
     * so each appid holds one aid at a time. getSignInAidDate returns "" when unset.
     */
    public void saveSignInAidDate(String appid,String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SIGNIN_AID + appid,aid);
        edit.commit();
    }

    public String getSignInAidDate(String appid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getString(SIGNIN_AID + appid,"");
    }

    /**
     * Matches an exact key name, so for per-ad entries the caller must pass the composed key, such
     * as aid + STIME.
     */
    public Boolean hasKey(String str){
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.contains(str);

    }

    /**
     * Each per-ad getter returns "" or 0 when the aid has no entry, so a new aid starts with empty
     * times and zero counts.
     */
    public String getStime(String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getString(aid + STIME, "");

    }

    public void saveStime(String aid, String time) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(aid + STIME, time);
        edit.commit();
    }

    public int getScont(String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getInt(aid + SCONT, 0);

    }

    /**
     * The count savers store the caller's value rather than incrementing, so the read-modify-write
     * step happens outside this class.
     */
    public void saveScont(String aid, int cont) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(aid + SCONT, cont);
        edit.commit();
    }

    public String getBtime(String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getString(aid + BTIME, "");

    }

    public void saveBtime(String aid, String time) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(aid + BTIME, time);
        edit.commit();
    }

    public int getBcont(String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getInt(aid + BCONT, 0);

    }

    public void saveBcont(String aid, int cont) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(aid + BCONT, cont);
        edit.commit();
    }

    public String getItime(String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getString(aid + ITIME, "");

    }

    public void saveItime(String aid, String time) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(aid + ITIME, time);
        edit.commit();
    }

    public int getIcont(String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getInt(aid + ICONT, 0);

    }

    public void saveIcont(String aid, int cont) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(aid + ICONT, cont);
        edit.commit();
    }

    public String getVtime(String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getString(aid + VTIME, "");

    }

    public void saveVtime(String aid, String time) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(aid + VTIME, time);
        edit.commit();
    }

    public String getCtime(String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getString(aid + CTIME, "");

    }

    public void saveCtime(String aid, String time) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(aid + CTIME, time);
        edit.commit();
    }

    public int getVcont(String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getInt(aid + VCONT, 0);

    }

    public void saveVcont(String aid, int cont) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(aid + VCONT, cont);
        edit.commit();
    }

    public int getCcont(String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getInt(aid + CCONT, 0);

    }

    public void saveCcont(String aid, int cont) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(aid + CCONT, cont);
        edit.commit();
    }

    public String getNtime(String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getString(aid + NTIME, "");

    }

    public void saveNtime(String aid, String time) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(aid + NTIME, time);
        edit.commit();
    }

    public int getNcont(String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getInt(aid + NCONT, 0);

    }

    public void saveNcont(String aid, int cont) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(aid + NCONT, cont);
        edit.commit();
    }

    public void savaNoadnum(String aid, int num) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        // Stores at least 5: 3 becomes 5, and 8 stays 8. getNoadnum defaults to the same 5, so
        // reads through this class never return less than 5.
        edit.putInt(aid + NOADNUM, num >= 5 ? num : 5);
        edit.commit();
    }

    /**
     * repeatCount的时候使用，用来控制单次广告展示的次数
     * @param aid
     * @param num
     */
    public void savaNoadwait(String aid,int num){
        SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        // Floor of 1: 0 or a negative value becomes 1, matching getNoadwait's default.
        edit.putInt(aid + NOADWAIT, num >= 1 ? num : 1);
        edit.commit();
    }

    public int getNoadnum(String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        return settings.getInt(aid + NOADNUM, 5);
    }

    public int getNoadwait(String aid){
        SharedPreferences settings = context.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        return settings.getInt(aid + NOADWAIT, 1);
    }

    /**
     * 保存视频缓存地址
     *
     * @param vurl_md5
     */
    public void saveVurlMd5(String vurl_md5) {
        // Rebuilds the comma list without any entry equal to the new value or empty, then appends
        // the new value last. For example, stored "a,b,c" plus "b" gives "a,c,b", so a repeated
        // value moves to the end.
        String[] vurl_md5s = getVurlMd5Array();
        StringBuilder stringBuilder = new StringBuilder();
        if (null != vurl_md5s) {
            for (int i = 0; i < vurl_md5s.length; i++) {
                if (!vurl_md5s[i].equals(vurl_md5) && !Utils.stringIsEmpty(vurl_md5s[i])) {//避免存了一遍又一遍
                    stringBuilder.append(vurl_md5s[i]);
                    stringBuilder.append(",");
                }
            }
        }

        stringBuilder.append(vurl_md5);

        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(VURL_MD5, stringBuilder.toString());
        edit.commit();
    }

    public String[] getVurlMd5Array() {
        SharedPreferences settings = context.getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        // Returns null, not an empty array, when nothing is stored. String.split drops trailing
        // empty strings, and any Throwable is printed and also yields null.
        String vurl_md5s = settings.getString(VURL_MD5, "");
        try {
            if (Utils.stringIsEmpty(vurl_md5s)) return null;
            else {

                return vurl_md5s.split(",");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 存播放vurl的时间
     *
     * @param vurl
     */
    public void savaPlayVurlTime(String vurl, long time) {
        SharedPreferences settings = context.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        // Keyed by vurl followed by the suffix; getPlayVurlTime returns 0 for a video never
        // recorded.
        edit.putLong(vurl + PLAYVURL_TIME, time);
        edit.commit();
    }

    public long getPlayVurlTime(String vurl) {
        SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return settings.getLong(vurl + PLAYVURL_TIME, 0);
    }
    /**
     * 存安装成功
     *
     * @param aid
     */
    public void savaInstallsucc(String aid, String installsucc) {
        SharedPreferences settings = context.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        // Stores the caller's string under aid plus the suffix; getInstallsucc, like getAppactive,
        // returns "" for an aid with no entry.
        edit.putString(aid + INSTALL_SUCC, installsucc);
        edit.commit();
    }

    public String getInstallsucc(String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return settings.getString(aid + INSTALL_SUCC, "");
    }

    /**
     * 存激活成功
     *
     * @param aid
     */
    public void savaAppactive(String aid, String appactive) {
        SharedPreferences settings = context.getSharedPreferences(NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(aid + APPACTIVE, appactive);
        edit.commit();
    }

    public String getAppactive(String aid) {
        SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return settings.getString(aid + APPACTIVE, "");
    }


}
