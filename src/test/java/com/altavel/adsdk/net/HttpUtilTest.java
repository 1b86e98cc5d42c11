package com.altavel.adsdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.altavel.adsdk.AdManager;
import com.altavel.adsdk.Constants;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.parser.AdParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private StubAdServer server;
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<TaskEntity> tasks = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        server = new StubAdServer(0, "appid1");
        AdManager.getInstance().initAdManager(RuntimeEnvironment.getApplication(), "appid1");
        Constants.X_HOST = Constants.V_HOST = server.base();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void adRequestIsParsedAndReachesTheListenerOnTheMainThread() throws Exception {
        String body = new JSONObject().put("appid", "appid1").put("slotid", "banner").put("adt", 0).toString();
        HttpUtil.AddTaskToQueueHead(AltavelAdAPI.getInstance().getXUrl(), body, HttpUtil.getTaskId(), new AdParser(), listener());
        await(() -> !calls.isEmpty());

        assertEquals("onResult on main", calls.get(0));
        assertEquals(body, server.requests().get(0));
        AdEntity ad = (AdEntity) tasks.get(0).outObject;
        assertEquals(0, ad.res);
        assertEquals(server.base() + "/track/imp?app=appid1&slot=banner", ad.imp.get(0));
        assertTrue(ad.html.contains("wzad."));
    }

    @Test
    public void failedOrBrokenRequestsReachOnError() throws Exception {
        HttpUtil.AddTaskToQueueHead(server.base() + "/files/none.apk", 1, new AdParser(), listener());
        await(() -> calls.size() == 1);
        // a stray '%' makes the request itself throw
        HttpUtil.AddTaskToQueueHead(server.base() + "/track/x?p=100%", 2, new AdParser(), listener());
        await(() -> calls.size() == 2);

        assertEquals("onError on main", calls.get(0));
        assertEquals("onError on main", calls.get(1));
        assertNotNull(tasks.get(0).errorMsg.errorMessage);
        assertNotNull(tasks.get(1).errorMsg.errorMessage);
    }

    private TaskEntity.OnResultListener listener() {
        return new TaskEntity.OnResultListener() {
            @Override
            public void onResult(Object obj) {
                record("onResult", obj);
            }

            @Override
            public void onError(Object obj) {
                record("onError", obj);
            }
        };
    }

    private void record(String name, Object task) {
        tasks.add((TaskEntity) task);
        calls.add(name + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main"));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
