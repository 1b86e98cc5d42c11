/*
 * Bridges a TaskEntity to HttpUtil and back. On the worker, POST or GET is chosen from httpMethod,
 * the whole body is read as UTF-8, and the parser's result is stored in outObject. A null stream
 * or any exception writes a message into errorMsg instead. The listener is then called on the main
 * looper, onResult on success and otherwise onError, and anything it throws is caught and logged.
 */
package com.altavel.adsdk.http;

import android.os.Handler;
import android.os.Looper;

import com.calbetor.utils.LogUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.Utils;

import java.io.InputStream;

/**
 * Runs one task on a worker thread: sends the request, parses the body with the task's ParseInfo
 * and calls the task's listener with the task on the main thread.
 */
public class TaskRunnable implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final TaskEntity task;

    public TaskRunnable(TaskEntity task) {
        this.task = task;
    }

    @Override
    public void run() {
        boolean ok = false;
        try {
            // Any method other than POST, null included, sends a GET.
            InputStream is = task.httpMethod == HttpMethod.POST
                    ? HttpUtil.getInstance().doPost(task.baseUrl, task.postParams)
                    : HttpUtil.getInstance().doGet(task.baseUrl);
            // A null stream is a failure without an exception, so it gets its own message.
            if (is == null) {
                task.errorMsg.errorMessage = "request failed: " + task.baseUrl;
            } else {
                // The stream is read to its end before parsing, so the parser always sees the
                // whole body.
                String body = new String(Utils.readStream(is), "UTF-8");
                task.outObject = task.parseInfo.parseInBackground(body);
                ok = true;
            }
        } catch (Throwable t) {
            LogUtil.e(t.toString());
            task.errorMsg.errorMessage = t.toString();
        }
        final TaskEntity.OnResultListener listener = task.resultCallBack;
        // With no listener the outcome stays in the entity and nothing is posted.
        if (listener == null) {
            return;
        }
        // Copied into a final local so the posted Runnable can read it.
        final boolean success = ok;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (success) {
                        listener.onResult(task);
                    } else {
                        listener.onError(task);
                    }
                } catch (Throwable t) {
                    LogUtil.e(t.toString());
                }
            }
        });
    }
}
