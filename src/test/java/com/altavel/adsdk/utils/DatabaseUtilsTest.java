/*
 * Stores an ad's download record through Utils, reads it back by id, updates it and finds it by
 * package name, in the order the download service uses them.
 */
package com.altavel.adsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.altavel.adsdk.entity.AdEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {

    @Test
    public void downloadRecordIsStoredReadBackAndUpdatedAsTheServiceDoes() {
        Context context = RuntimeEnvironment.getApplication();
        AdEntity ad = new AdEntity();
        ad.lpg = "http://127.0.0.1/files/app.apk";
        ad.downsucc.add("http://127.0.0.1/t/downsucc");
        ad.appname = "App";
        ad.sin = 1;
        long id = Utils.insertDownloadRecord(context, ad);
        // the same landing url is the same row, and an empty package name keeps the stored one
        assertEquals(id, Utils.insertDownloadRecord(context, ad));

        Record record = DatabaseUtils.getRecordById(context, id);
        // The success-tracking urls are stored joined, each followed by "@@".
        assertEquals("http://127.0.0.1/t/downsucc@@", record.getDownsucc());
        assertEquals("App", record.getAppname());
        assertEquals(1, record.getSin());
        // A freshly inserted record has no file path.
        assertNull(record.getFilePath());

        record.setPkgName("com.example.app");
        record.setFilePath("/sdcard/Altavel/Download/app.apk");
        record.setDownsucc("");
        // updateRecord returns the id of the row it wrote.
        assertEquals(id, DatabaseUtils.updateRecord(context, record, id));
        Record byPkg = DatabaseUtils.getRecordByPkg(context, "com.example.app");
        assertEquals("/sdcard/Altavel/Download/app.apk", byPkg.getFilePath());
        assertEquals("", byPkg.getDownsucc());
        // An id with no matching row gives null rather than throwing.
        assertNull(DatabaseUtils.getRecordById(context, -1));
    }
}
