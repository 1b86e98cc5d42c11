/*
 * Keeps one process-wide SQLiteOpenHelper for altavel.db and offers thin query, insert and update
 * wrappers over its single table. The helper is built on the first getDBProvider call. The
 * database file and its table are only created on the first getReadableDatabase or
 * getWritableDatabase call, which runs onCreate.
 */
package com.altavel.adsdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite database: one table, table_records, of downloads and their report urls.
 * DatabaseUtils is its only reader and writer.
 */
public class DatabaseProvider extends SQLiteOpenHelper {

	private static final String DB_NAME = "altavel.db";
	private static final int DB_VERSION = 1;
	private static DatabaseProvider instance;

	private DatabaseProvider(Context context) {
		// The application context is kept rather than the one passed in, so the singleton keeps no
		// activity alive.
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so that two first callers on different threads still share one instance; the
	 * context given on any later call is ignored.
	 */
	public static synchronized DatabaseProvider getDBProvider(Context context) {
		if (instance == null)
			instance = new DatabaseProvider(context);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file has no database yet. deltimes starts at 0 for rows inserted
		// without a value for it.
		db.execSQL("CREATE TABLE IF NOT EXISTS table_records ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, pkgName TEXT, filePath TEXT, cname TEXT,"
				+ " iaction TEXT, md5 TEXT, downsucc TEXT, installsucc TEXT, appactive TEXT, sin INTEGER,"
				+ " rpt INTEGER, dayOfYear INTEGER, deltimes INTEGER DEFAULT 0, appname TEXT, appicon TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		// Grouping and having are always null here.
		return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}
}
