/*
 * Stores and reads per-URL Record rows in the "table_records" table, using the DatabaseProvider
 * obtained from each call's Context. insertRecord upserts by url. The update methods change
 * selected columns of a row by _id. The getters rebuild Record objects by url, package name, _id,
 * today's dayOfYear or the rpt flag. Every method is static synchronized, so all calls lock on the
 * class and run one at a time, which keeps insertRecord's query-then-write from interleaving with
 * another DatabaseUtils call. The deltimes written by updateTaskid and the dayOfYear written by
 * updateDayOfYear feed the filters of getRptRecord and getRecentRecords.
 */
package com.altavel.adsdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.altavel.adsdk.info.DeviceInfo;

import java.util.ArrayList;

public class DatabaseUtils {

	/**
	 * Upserts by url. When a row with the same url exists, its columns are overwritten and its _id
	 * is returned. Otherwise a new row is inserted and DatabaseProvider.insert's result is
	 * returned. A null record returns -1 without touching the database.
	 */
	public static synchronized long insertRecord(Context context,Record record) {

        if(record == null)
            return -1;

		DatabaseProvider mDBProvider = DatabaseProvider.getDBProvider(context);

        // -1 means no match. The loop keeps the last matching row's _id, so when several rows
        // share a url only that row is updated. The id is read with getInt, which narrows it to
        // int.
        long duplicateId = -1;
        Cursor mCursor = mDBProvider.query("table_records", new String[]{"_id"},
                "url=?", new String[]{record.getUrl()}, null);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                duplicateId = mCursor.getInt(0);
            }
            if (mCursor != null)
                mCursor.close();
            // The update path leaves dayOfYear and filePath as stored, so adding a known url again
            // does not change the day the row was recorded. Only the insert paths set dayOfYear.
            if (duplicateId != -1) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("url", record.getUrl());
                // pkgName is written only when non-empty, so an update never clears a package name
                // already stored.
                if (!TextUtils.isEmpty(record.getPkgName()))
                    contentValues.put("pkgName", record.getPkgName());
                contentValues.put("cname", record.getCname());
                contentValues.put("iaction", record.getIaction());
                contentValues.put("md5", record.getApkmd5());
                contentValues.put("downsucc", record.getDownsucc());
                contentValues.put("installsucc", record.getInstallsucc());
                contentValues.put("appactive", record.getAppactive());
                contentValues.put("sin", record.getSin());
                contentValues.put("rpt", record.getRpt());
                contentValues.put("appname", record.getAppname());
                contentValues.put("appicon", record.getAppicon());
                mDBProvider.update("table_records", contentValues,
                        "_id=" + duplicateId, null);
                return duplicateId;
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("url", record.getUrl());
                if (!TextUtils.isEmpty(record.getPkgName()))
                    contentValues.put("pkgName", record.getPkgName());
                contentValues.put("cname", record.getCname());
                contentValues.put("iaction", record.getIaction());
                contentValues.put("md5", record.getApkmd5());
                contentValues.put("downsucc", record.getDownsucc());
                contentValues.put("installsucc", record.getInstallsucc());
                contentValues.put("appactive", record.getAppactive());
                contentValues.put("sin", record.getSin());
                contentValues.put("rpt", record.getRpt());
                contentValues.put("appname", record.getAppname());
                contentValues.put("appicon", record.getAppicon());
                contentValues.put("dayOfYear", record.getDayofyear());
                return mDBProvider.insert("table_records", contentValues);
            }
        }else{
            // A null cursor falls back to a plain insert, the same as when no row matches.
            ContentValues contentValues = new ContentValues();
            contentValues.put("url", record.getUrl());
            if (!TextUtils.isEmpty(record.getPkgName()))
                contentValues.put("pkgName", record.getPkgName());
            contentValues.put("cname", record.getCname());
            contentValues.put("iaction", record.getIaction());
            contentValues.put("md5", record.getApkmd5());
            contentValues.put("downsucc", record.getDownsucc());
            contentValues.put("installsucc", record.getInstallsucc());
            contentValues.put("appactive", record.getAppactive());
            contentValues.put("sin", record.getSin());
            contentValues.put("rpt", record.getRpt());
            contentValues.put("appname", record.getAppname());
            contentValues.put("appicon", record.getAppicon());
            contentValues.put("dayOfYear", record.getDayofyear());
            return mDBProvider.insert("table_records", contentValues);
        }
	}

	/**
	 * Writes filePath, dayOfYear and the download, install and active state onto the row with _id
	 * url_id, then returns url_id. It returns -1 only for a null record or a null cursor.
	 */
	public static synchronized long updateRecord(Context context,Record record,long url_id) {

		if(record == null)
			return -1;

		DatabaseProvider mDBProvider = DatabaseProvider.getDBProvider(context);

        // The query only checks that the provider answered. The cursor is closed unread, so the
        // update runs and url_id is returned even when no row has that _id.
        Cursor mCursor = mDBProvider.query("table_records", new String[]{"_id"},
                "_id=?", new String[]{String.valueOf(url_id)}, null);

        if(mCursor == null)
            return -1;
        mCursor.close();

        ContentValues contentValues = new ContentValues();
        // As in insertRecord, an empty pkgName keeps the stored one.
        if(!TextUtils.isEmpty(record.getPkgName()))
            contentValues.put("pkgName", record.getPkgName());
        contentValues.put("filePath", record.getFilePath());
        contentValues.put("dayOfYear", record.getDayofyear());
        contentValues.put("downsucc", record.getDownsucc());
        contentValues.put("installsucc", record.getInstallsucc());
        contentValues.put("appactive", record.getAppactive());
        mDBProvider.update("table_records", contentValues,
                "_id=" + url_id, null);
        return url_id;

	}

    /**
     * Replaces the url of the row with _id url_id and returns url_id. It returns -1 when
     * Utils.stringIsEmpty reports newUrl empty, when the cursor is null, or when anything thrown
     * is caught.
     */
    public static synchronized long updateRecordUrl(Context context,String newUrl,long url_id) {

        try {

            if(Utils.stringIsEmpty(newUrl))
                return -1;

            DatabaseProvider mDBProvider = DatabaseProvider.getDBProvider(context);

            Cursor mCursor = mDBProvider.query("table_records", new String[]{"_id"},
                    "_id=?", new String[]{String.valueOf(url_id)}, null);

            if (mCursor == null)
                return -1;
            mCursor.close();

            ContentValues contentValues = new ContentValues();
            contentValues.put("url", newUrl);
            mDBProvider.update("table_records", contentValues,
                    "_id=" + url_id, null);
            return url_id;
        }catch (Throwable t){
            return -1;
        }
    }

	/**
	 * Returns every row with rpt equal to 1 whose deltimes is at most 2, so a row drops out once
	 * updateTaskid sets its deltimes to 3 or more. A null cursor yields an empty list, never null.
	 */
	public static synchronized ArrayList<Record> getRptRecord(Context context){

		DatabaseProvider mDBProvider = DatabaseProvider.getDBProvider(context);
        Cursor mCursor = null;

        mCursor = mDBProvider.query(
                "table_records",
                new String[]{
						"_id",
						"url",
						"pkgName",
                        "filePath",
						"cname",
						"iaction",
						"md5",
						"downsucc",
						"installsucc",
						"appactive",
						"sin",
						"rpt",
						"dayOfYear",
                        "deltimes",
                        "appname",
                        "appicon"},
                        "rpt = ? and deltimes <= 2 ",
                        new String[]{String.valueOf(1)},null);

        ArrayList<Record> list = new ArrayList<Record>();

        // The column indexes follow the projection order above. deltimes sits at 13, so appname
        // and appicon are read at 14 and 15. Adding or reordering a projected column means
        // shifting these reads.
        while (mCursor != null && mCursor.moveToNext()) {
            // Rows whose _id reads as -1 are skipped.
            if (mCursor.getInt(0) != -1) {
                Record record = new Record();
                record.setId(mCursor.getLong(0));
                record.setUrl(mCursor.getString(1));
                record.setPkgName(mCursor.getString(2));
                record.setFilePath(mCursor.getString(3));
                record.setCname(mCursor.getString(4));
                record.setIaction(mCursor.getString(5));
                record.setApkmd5(mCursor.getString(6));
                record.setDownsucc(mCursor.getString(7));
                record.setInstallsucc(mCursor.getString(8));
                record.setAppactive(mCursor.getString(9));
                record.setSin(mCursor.getInt(10));
                record.setRpt(mCursor.getInt(11));
                record.setDayofyear(mCursor.getInt(12));
                record.setDelTimes(mCursor.getInt(13));
                record.setAppname(mCursor.getString(14));
                record.setAppicon(mCursor.getString(15));
                list.add(record);
            }
        }

        if(mCursor != null)
            mCursor.close();
        return list;
	}

    /**
     * Returns rows whose dayOfYear equals DeviceInfo.getToday(): those inserted today or stamped
     * by updateDayOfYear. Unlike getRptRecord, this projection has no deltimes, so appname and
     * appicon are read at 13 and 14 and delTimes is left unset.
     */
    public static synchronized ArrayList<Record> getRecentRecords(Context context){

        DatabaseProvider mDBProvider = DatabaseProvider.getDBProvider(context);
        Cursor mCursor = null;

        mCursor = mDBProvider.query(
                "table_records",
                new String[]{
                        "_id",
                        "url",
                        "pkgName",
                        "filePath",
                        "cname",
                        "iaction",
                        "md5",
                        "downsucc",
                        "installsucc",
                        "appactive",
                        "sin",
                        "rpt",
                        "dayOfYear",
                        "appname",
                        "appicon"},
                "dayOfYear = ? ",
                new String[]{String.valueOf(DeviceInfo.getToday())},null);

        ArrayList<Record> list = new ArrayList<>();

        while (mCursor != null && mCursor.moveToNext()) {
            if (mCursor.getInt(0) != -1) {
                Record record = new Record();
                record.setId(mCursor.getLong(0));
                record.setUrl(mCursor.getString(1));
                record.setPkgName(mCursor.getString(2));
                record.setFilePath(mCursor.getString(3));
                record.setCname(mCursor.getString(4));
                record.setIaction(mCursor.getString(5));
                record.setApkmd5(mCursor.getString(6));
                record.setDownsucc(mCursor.getString(7));
                record.setInstallsucc(mCursor.getString(8));
                record.setAppactive(mCursor.getString(9));
                record.setSin(mCursor.getInt(10));
                record.setRpt(mCursor.getInt(11));
                record.setDayofyear(mCursor.getInt(12));
                record.setAppname(mCursor.getString(13));
                record.setAppicon(mCursor.getString(14));
                list.add(record);
            }
        }

        if(mCursor != null)
            mCursor.close();
        return list;
    }

	/**
	 * Looks up a row by url and returns null for an empty url or no match. When several rows
	 * match, the last one read wins. The returned Record carries neither its _id nor appname and
	 * appicon, which are not in the projection.
	 */
	public static synchronized Record getRecord(Context context,String url){

		if(TextUtils.isEmpty(url))
			return null;

		DatabaseProvider mDBProvider = DatabaseProvider.getDBProvider(context);
        Cursor mCursor = null;

        mCursor = mDBProvider.query(
                "table_records",
                new String[]{
						"_id",
						"url",
						"pkgName",
                        "filePath",
						"cname",
						"iaction",
						"md5",
						"downsucc",
						"installsucc",
						"appactive",
						"sin",
						"rpt",
						"dayOfYear"},
				"url=?",
                new String[]{String.valueOf(url)},null);

        Record record = null;

        while (mCursor != null && mCursor.moveToNext()) {
            if (mCursor.getInt(0) != -1) {
                record = new Record();
                record.setUrl(mCursor.getString(1));
                record.setPkgName(mCursor.getString(2));
                record.setFilePath(mCursor.getString(3));
                record.setCname(mCursor.getString(4));
                record.setIaction(mCursor.getString(5));
                record.setApkmd5(mCursor.getString(6));
                record.setDownsucc(mCursor.getString(7));
                record.setInstallsucc(mCursor.getString(8));
                record.setAppactive(mCursor.getString(9));
                record.setSin(mCursor.getInt(10));
                record.setRpt(mCursor.getInt(11));
                record.setDayofyear(mCursor.getInt(12));
            }
        }

        if(mCursor != null)
            mCursor.close();
        return record;
	}

	/**
	 * Stores deltimes on the row with _id id. getRptRecord stops returning that row once this
	 * value is above 2.
	 */
	public static synchronized void updateTaskid(Context context,long id,int deltimes){

		DatabaseProvider mDBProvider = DatabaseProvider.getDBProvider(context);

        ContentValues contentValues = new ContentValues();
        contentValues.put("deltimes", deltimes);
        mDBProvider.update("table_records", contentValues,
                "_id=" + id, null);
	}

	/**
	 * Stamps each listed _id with today's day number, one update per id, so those rows show up in
	 * getRecentRecords. An empty list does nothing.
	 */
	public static synchronized void updateDayOfYear(Context context,ArrayList<Long> ids){

		DatabaseProvider mDBProvider = DatabaseProvider.getDBProvider(context);

		for(int i=0;i<ids.size();i++){

			ContentValues contentValues = new ContentValues();
			contentValues.put("dayOfYear", DeviceInfo.getToday());
			mDBProvider.update("table_records", contentValues,
                        "_id=" + ids.get(i),
					null);
		}
	}

	/**
	 * Returns null for id -1 or when no row matches. The Record's id field is not set from the
	 * cursor, though the caller passed it in.
	 */
	public static synchronized Record getRecordById(Context context,long id){

		if(id == -1)
			return null;

		DatabaseProvider mDBProvider = DatabaseProvider.getDBProvider(context);
        Cursor mCursor = null;

        mCursor = mDBProvider.query(
                "table_records",
                new String[]{
                        "_id",
                        "url",
                        "pkgName",
                        "filePath",
                        "cname",
                        "iaction",
                        "md5",
                        "downsucc",
                        "installsucc",
                        "appactive",
                        "sin",
                        "rpt",
                        "dayOfYear",
                        "appname",
                        "appicon"},
                "_id=?",
                new String[]{String.valueOf(id)},null);

        Record record = null;

        while (mCursor != null && mCursor.moveToNext()) {
            if (mCursor.getInt(0) != -1) {
                record = new Record();
                record.setUrl(mCursor.getString(1));
                record.setPkgName(mCursor.getString(2));
                record.setFilePath(mCursor.getString(3));
                record.setCname(mCursor.getString(4));
                record.setIaction(mCursor.getString(5));
                record.setApkmd5(mCursor.getString(6));
                record.setDownsucc(mCursor.getString(7));
                record.setInstallsucc(mCursor.getString(8));
                record.setAppactive(mCursor.getString(9));
                record.setSin(mCursor.getInt(10));
                record.setRpt(mCursor.getInt(11));
                record.setDayofyear(mCursor.getInt(12));
                record.setAppname(mCursor.getString(13));
                record.setAppicon(mCursor.getString(14));
            }
        }
        if(mCursor != null)
            mCursor.close();
        return record;
	}

    /**
     * Finds a row by exact pkgName. It returns null for an empty name or no match, and the last
     * row read wins when several rows share the package. As with getRecordById, id is left unset.
     */
    public static synchronized Record getRecordByPkg(Context context,String pkgName){

        if(TextUtils.isEmpty(pkgName))
            return null;

        DatabaseProvider mDBProvider = DatabaseProvider.getDBProvider(context);
        Cursor mCursor = null;

        mCursor = mDBProvider.query("table_records",
                new String[]{
                        "_id",
                        "url",
                        "pkgName",
                        "filePath",
                        "cname",
                        "iaction",
                        "md5",
                        "downsucc",
                        "installsucc",
                        "appactive",
                        "sin",
                        "rpt",
                        "dayOfYear",
                        "appname",
                        "appicon"},
                "pkgName=?",
                new String[]{String.valueOf(pkgName)},null);

        Record record = null;

        while (mCursor != null && mCursor.moveToNext()) {
            if (mCursor.getInt(0) != -1) {
                record = new Record();
                record.setUrl(mCursor.getString(1));
                record.setPkgName(mCursor.getString(2));
                record.setFilePath(mCursor.getString(3));
                record.setCname(mCursor.getString(4));
                record.setIaction(mCursor.getString(5));
                record.setApkmd5(mCursor.getString(6));
                record.setDownsucc(mCursor.getString(7));
                record.setInstallsucc(mCursor.getString(8));
                record.setAppactive(mCursor.getString(9));
                record.setSin(mCursor.getInt(10));
                record.setRpt(mCursor.getInt(11));
                record.setDayofyear(mCursor.getInt(12));
                record.setAppname(mCursor.getString(13));
                record.setAppicon(mCursor.getString(14));
            }
        }
        if(mCursor != null)
            mCursor.close();
        return record;
    }

}
