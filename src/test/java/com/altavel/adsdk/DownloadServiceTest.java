/*
 * Runs DownloadService and gdService end to end against the ad server. A download record with
 * report URLs is inserted, and the service is started with the intent an interstitial download
 * sends. The main looper is then stepped one task at a time while notification texts are collected
 * into shown. Tests cover a finished download with its install intent, record update and /ds
 * report, the package-added flow with /is, /aa and the app's launch, pausing on mobile data and
 * asking the user, retries of a failing download, reuse of a file already downloaded, and a
 * restart through an alarm. shown holds each distinct change of notification text and is appended
 * only by sleepAndIdle.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.Record;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * The package name the tests expect in the record after download, and the one the
     * package-added broadcast names.
     */
    private static final String PKG = "com.example.adapp";
    /**
     * Read once when the class loads, so a missing resource file makes class initialisation fail
     * before any test runs.
     */
    private static final byte[] APK = read("src/test/resources/download/app.apk");
    private StubAdServer server;
    private Application app;
    private final List<String> shown = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // DL_PATH is fixed when the class loads; the FileProvider's root must be the same external storage.
        ShadowEnvironment.setExternalStorageDirectory(new File(DownloadService.DL_PATH).getParentFile().getParentFile().toPath());
        server = new StubAdServer(0);
        // Only /files/app.apk is served. The retry test relies on /files/missing.apk not being
        // among the served files.
        server.putFile("/files/app.apk", APK);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void downloadsChecksInstallsNotifiesRecordsAndReports530() {
        // Both services run the same scenario in turn. Notifications are cancelled and shown is
        // cleared between runs, so the second run's texts are not mixed with the first's.
        for (Class<? extends Service> service : List.of(DownloadService.class, gdService.class)) {
            shown.clear();
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            // The ?s= tag makes each run's download URL and report URLs distinct, so the wait
            // matches only this service's /ds hit.
            long id = record("/files/app.apk?s=" + service.getSimpleName());
            start(service, id, 1, 0);
            // Done only when this service's /ds report has arrived and the most recent
            // notification text ends with the completion message.
            runUntil(() -> server.hits().contains("/ds?s=" + service.getSimpleName())
                    && shown.size() > 0 && shown.get(shown.size() - 1).endsWith("已下载完成,点击请安装!"));
            Intent install = nextActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The install intent reaches the downloaded file through the FileProvider, which is
            // why setUp aligns external storage with DL_PATH.
            assertEquals("content://com.altavel.adsdk.altavel.fileprovider/altavel_download/app.apk", install.getDataString());
            Record row = DatabaseUtils.getRecordById(app, id);
            assertEquals(PKG, row.getPkgName());
            assertEquals(DownloadService.DL_PATH + "app.apk", row.getFilePath());
            // shown keeps every change of text, so a 100% text anywhere in it proves progress was
            // posted before the completion text.
            assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.endsWith("已下载 100%")));
        }
    }

    @Test
    public void anAddedPackageSends531And532AndOpensTheApp() throws Exception {
        // dtimes 1, hidedtip 0. The controller is kept so the package-added intent can later be
        // delivered to the same service instance.
        ServiceController<DownloadService> service = start(DownloadService.class, record("/files/app.apk"), 1, 0);
        runUntil(() -> server.hits().contains("/ds"));
        // Consumes the install activity, so the next nextActivity returns the app launch.
        nextActivity();
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        // Registers a launcher activity for PKG, so opening the app after /aa has something to
        // resolve and start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        // The receiver turns the package-added broadcast into a service start with action "d". The
        // test hands that intent to the existing service with start id 2.
        new PackageAddReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        Intent added = shadowOf(app).getNextStartedService();
        assertEquals("d", added.getStringExtra("action"));
        service.withIntent(added).startCommand(0, 2);
        runUntil(() -> server.hits().contains("/is") && server.hits().contains("/aa"));
        // The app's launch is checked only after 2.5 s of main-looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(main, nextActivity().getComponent());
    }

    @Test
    public void onMobileDataWithHidedtipDownloadsStopAndTheUserIsAsked() {
        long id = record("/files/app.apk");
        // With hidedtip 1, switching to mobile data stops the download before any /ds report. It
        // opens NetworkChangeActivity with this record's id and leaves the record's file path
        // null.
        start(DownloadService.class, id, 1, 1);
        networkChangesTo(ConnectivityManager.TYPE_MOBILE);
        Intent ask = nextActivity();
        assertEquals(NetworkChangeActivity.class.getName(), ask.getComponent().getClassName());
        assertArrayEquals(new long[]{id}, ask.getLongArrayExtra("ids"));
        runUntil(() -> shown.contains("您当前在非WIFI网络环境下，已暂停下载"));
        // 300 ms more lets any late download callback arrive before the check that no /ds hit
        // came.
        sleepAndIdle(300);
        assertFalse(server.hits().contains("/ds"));
        assertNull(DatabaseUtils.getRecordById(app, id).getFilePath());

        Robolectric.buildActivity(NetworkChangeActivity.class, ask).setup();
        // Accepting the dialog restarts the service for the same id. The started-services list is
        // then cleared, so the WIFI check below reads only the start that change makes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, shadowOf(app).getNextStartedService().getLongExtra("id", -1));
        shadowOf(app).clearStartedServices();
        // Back on WIFI, the paused id is started again without asking.
        networkChangesTo(ConnectivityManager.TYPE_WIFI);
        assertEquals(id, shadowOf(app).getNextStartedService().getLongExtra("id", -1));
    }

    @Test
    public void onMobileDataWithHidedtipTheFallbackServiceAsksTheUserToo() {
        long id = record("/files/app.apk");
        start(gdService.class, id, 1, 1);
        networkChangesTo(ConnectivityManager.TYPE_MOBILE);
        Intent ask = nextActivity();
        assertEquals(NetworkChangeActivity.class.getName(), ask.getComponent().getClassName());
        assertArrayEquals(new long[]{id}, ask.getLongArrayExtra("ids"));
        // gdService asks the user but starts no service of its own at this point.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aFailedDownloadIsQueuedDtimesTimesEachTriedTwice() {
        for (Class<? extends Service> service : List.of(DownloadService.class, gdService.class)) {
            String path = "/files/missing.apk?s=" + service.getSimpleName();
            // dtimes 3 on each service. The expected six hits are 3 queued attempts, each tried
            // twice.
            start(service, record(path), 3, 0);
            runUntil(() -> {
                // Each pass advances main-looper time by a second, so time-based tasks run without
                // real waiting.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return Collections.frequency(server.hits(), path) >= 6;
            });
            // A further minute of looper time, then a settle, must still leave exactly six
            // attempts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            sleepAndIdle(300);
            assertEquals(6, Collections.frequency(server.hits(), path));
        }
    }

    @Test
    public void anApkAlreadyDownloadedIsInstalledWithoutDownloading() throws Exception {
        long id = record("/files/app.apk");
        Record row = DatabaseUtils.getRecordById(app, id);
        File apk = new File(DownloadService.DL_PATH, "app.apk");
        apk.getParentFile().mkdirs();
        // The complete APK is written where the service would save it and recorded as the file
        // path. Starting the service must open the installer at once, and the server sees no
        // request at all.
        Files.write(apk.toPath(), APK);
        row.setFilePath(apk.getPath());
        DatabaseUtils.updateRecord(app, row, id);
        start(DownloadService.class, id, 1, 0);
        assertTrue(nextActivity().getDataString().endsWith("/app.apk"));
        sleepAndIdle(300);
        assertEquals(Collections.emptyList(), server.hits());
    }

    @Test
    public void aRemovedTaskRestartsTheServiceThroughTheAlarm() {
        // The service is only created, never started. onTaskRemoved(null) schedules an alarm whose
        // saved intent, handed to PackageAddReceiver, starts DownloadService again.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        service.get().onTaskRemoved(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        new PackageAddReceiver().onReceive(app, alarm);
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Delivers the connectivity change at once, before any download callback runs. */
    private void networkChangesTo(int type) {
        // The active network is set before delivery, so a receiver that queries
        // ConnectivityManager sees the new type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Calls each receiver registered for CONNECTIVITY_ACTION directly instead of sending a
        // broadcast, so delivery never waits in the main-looper queue.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(change.getAction())) {
                receiver.getBroadcastReceiver().onReceive(app, change);
            }
        }
    }

    private long record(String path) {
        Record record = new Record();
        record.setUrl(server.base() + path);
        // The query part, including its '?', is appended to the /ds, /is and /aa URLs, so
        // "/files/app.apk?s=gdService" reports to "/ds?s=gdService". A path without '?' gets an
        // empty tag.
        String tag = path.contains("?") ? path.substring(path.indexOf('?')) : "";
        record.setDownsucc(server.base() + "/ds" + tag);
        record.setInstallsucc(server.base() + "/is" + tag);
        record.setAppactive(server.base() + "/aa" + tag);
        // Returns the new row id, which start passes as the "id" extra.
        return DatabaseUtils.insertRecord(app, record);
    }

    /** The intent that InterstitialAdActivity.startDownLoad sends. */
    private <T extends Service> ServiceController<T> start(Class<T> service, long id, int dtimes, int hidedtip) {
        Intent intent = new Intent(app, service);
        intent.putExtra("action", "b");
        intent.putExtra("id", id);
        intent.putExtra("isdown", true);
        intent.putExtra("dtimes", dtimes);
        intent.putExtra("hidedtip", hidedtip);
        ServiceController<T> controller = Robolectric.buildService(service, intent).create();
        // Built with create() only, then onStartCommand is called directly with start id 1 and the
        // same intent.
        controller.get().onStartCommand(intent, 0, 1);
        return controller;
    }

    private Intent nextActivity() {
        // peek waits without consuming, and the get removes that intent, so calls return
        // activities in start order.
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the main looper one task at a time, noting each notification text that shows, until done. */
    private void runUntil(BooleanSupplier done) {
        // Unlike AdServerHost.waitFor, each pass runs at most one main-looper task and then waits
        // for the notification threads. Every intermediate notification can then be sampled before
        // the next task replaces it.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                settle();
            }
            // sleepAndIdle(0) sleeps 20 ms and samples the notification without idling the looper,
            // which keeps the one-task stepping intact.
            sleepAndIdle(0);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the services' notification threads to post what they were given. */
    private static void settle() {
        try {
            for (Class<?> service : List.of(DownloadService.class, gdService.class)) {
                // Reads each class's private static mThread by reflection. It must be a
                // ThreadPoolExecutor, or the cast throws and the test fails.
                Field field = service.getDeclaredField("mThread");
                field.setAccessible(true);
                ThreadPoolExecutor notifier = (ThreadPoolExecutor) field.get(null);
                // The completed count catching up with the task count means every submitted task
                // has finished. After 500 rounds of 10 ms, about 5 s, the wait gives up without
                // failing.
                for (int i = 0; i < 500 && notifier.getCompletedTaskCount() < notifier.getTaskCount(); i++) {
                    Thread.sleep(10);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void sleepAndIdle(long millis) {
        try {
            Thread.sleep(millis + 20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Only notification id 1 is sampled. A text equal to the last recorded one is skipped, so
        // texts A, A, B leave shown as [A, B].
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        String text = notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        if (text != null && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))) {
            shown.add(text);
        }
        // With 0, the looper is left alone. A positive wait also drains every queued main-looper
        // task.
        if (millis > 0) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
