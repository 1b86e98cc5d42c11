/*
 * Sends tasks through HttpUtil's queue to the local server and records, for each TaskEntity handed
 * back, which listener method ran and whether it ran on the main looper. A parsed response, a
 * failed fetch and a malformed url each produce exactly one callback.
 */
package com.altavel.adsdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.altavel.adsdk.AdServerHost;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.parser.AdParser;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpUtilTest extends AdServerHost {
    /**
     * Index i of tasks and index i of calls belong to the same callback.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<TaskEntity> tasks = new CopyOnWriteArrayList<>();

    @Test
    public void requestsReachTheirListenerOnTheMainThreadParsedOrWithTheError() throws Exception {
        // An ad request naming app, slot and adt, which the server must receive as the exact
        // request body.
        String body = new JSONObject().put("appid", "appid1").put("slotid", "banner").put("adt", 0).toString();
        HttpUtil.AddTaskToQueueHead(AltavelAdAPI.getInstance().getXUrl(), body, HttpUtil.getTaskId(), new AdParser(), listener());
        waitFor(() -> calls.size() == 1);
        assertEquals("onResult on main", calls.get(0));
        assertEquals(body, server.requests().get(0));
        // The parser's result is left on the task as outObject.
        AdEntity ad = (AdEntity) tasks.get(0).outObject;
        assertEquals(0, ad.res);
        assertEquals(server.base() + "/track/imp?app=appid1&slot=banner", ad.imp.get(0));
        // The returned html calls the wzad bridge.
        assertTrue(ad.html.contains("wzad."));

        // This overload sends no body; the file doesn't exist on the server, so the task ends in
        // onError.
        HttpUtil.AddTaskToQueueHead(server.base() + "/files/none.apk", 1, new AdParser(), listener());
        waitFor(() -> calls.size() == 2);
        // a stray '%' makes the request itself throw
        HttpUtil.AddTaskToQueueHead(server.base() + "/track/x?p=100%", 2, new AdParser(), listener());
        waitFor(() -> calls.size() == 3);

        assertEquals("onError on main", calls.get(1));
        assertEquals("onError on main", calls.get(2));
        // Both failures leave a message on the task's errorMsg.
        assertNotNull(tasks.get(1).errorMsg.errorMessage);
        assertNotNull(tasks.get(2).errorMsg.errorMessage);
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

    /**
     * Listeners receive the task itself, so it is cast back to read its result or error.
     */
    private void record(String name, Object task) {
        tasks.add((TaskEntity) task);
        calls.add(name + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main"));
    }
}
