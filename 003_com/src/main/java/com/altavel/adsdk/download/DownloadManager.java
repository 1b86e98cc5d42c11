/*
 * add wraps each request in a DownloadTask that gets an increasing id, records it in tasks and
 * hands it to a fixed pool whose priority queue orders waiting tasks by id. A task streams the
 * body into a ".tmp" file beside its target and renames it into place only when the read ends
 * uncancelled, so the final name never holds a partial file. Every callback goes through deliver,
 * which drops it once canceled is set. cancelAll sets that flag on every tracked task and empties
 * both the set and the queue, and a task removes itself from the set when its success or final
 * failure is delivered.
 */
package com.altavel.adsdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.altavel.adsdk.DownloadService;
import com.calbetor.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads files over HTTP on a small thread pool into DownloadService.DL_PATH, named after the last
 * part of the URL's path. A failed try is repeated request.retryTime times after request.retryInterval;
 * progress is told at most once per request.progressInterval and at the end. Callbacks and the waits
 * between tries run on the main thread.
 */
public class DownloadManager {
    /**
     * Core and maximum size are both threadPoolSize and the queue is unbounded, so extra downloads
     * wait in the queue and never start extra threads.
     */
    private final ThreadPoolExecutor executor;
    /**
     * Ids start at 1, and incrementAndGet gives concurrent adds distinct ids.
     */
    private final AtomicInteger ids = new AtomicInteger();
    /**
     * A concurrent set, because cancelAll may iterate it on any thread while tasks remove
     * themselves on the main thread.
     */
    private final Set<DownloadTask> tasks = ConcurrentHashMap.newKeySet();
    /**
     * Main-looper handler used for every callback and for the wait before a retry.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private DownloadManager(int threadPoolSize) {
        // ThreadPoolExecutor throws IllegalArgumentException when threadPoolSize is below 1. The
        // priority queue needs Comparable entries, which DownloadTask provides.
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>());
    }

    /**
     * Queues the request and returns the id that its callbacks carry.
     */
    public int add(DownloadRequest request) {
        DownloadTask task = new DownloadTask(ids.incrementAndGet(), request);
        // The task is tracked before it is queued, so a cancelAll that comes right after add still
        // reaches it.
        tasks.add(task);
        executor.execute(task);
        return task.id;
    }

    /**
     * Stops every queued and running download; none of them calls back afterwards.
     */
    public void cancelAll() {
        // Setting the flag is what stops a task: a running task checks it between reads, and
        // deliver checks it on the main thread, so callbacks already posted are dropped as well.
        for (DownloadTask task : tasks) {
            task.canceled = true;
        }
        tasks.clear();
        // Empties the waiting queue; a running download stops at its next canceled check, and a
        // retry that is waiting on the handler sees the flag and is not queued again.
        executor.getQueue().clear();
    }

    static String fileName(String url, int id) {
        String path = url.replaceAll("[?#].*", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.length() > 0 ? name : "download_" + id;
    }

    /**
     * The same object is executed again on every retry, so its id and tries carry across attempts.
     */
    private class DownloadTask implements Runnable, Comparable<DownloadTask> {
        final int id;
        final DownloadRequest request;
        /**
         * Written by cancelAll on any thread and read by the worker and the main thread, hence
         * volatile.
         */
        volatile boolean canceled;
        /**
         * Failed attempts so far; it only changes inside run.
         */
        int tries;

        DownloadTask(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
        }

        /**
         * Queued downloads start in the order they were added; a retry keeps its place.
         */
        @Override
        public int compareTo(DownloadTask other) {
            // A smaller id sorts first, so 3 against 5 gives -2 and 3 runs first. The subtraction
            // is exact while ids stay well below Integer.MAX_VALUE.
            return id - other.id;
        }

        @Override
        public void run() {
            // A task cancelled while queued, or queued again just before a cancel, ends here
            // without any callback.
            if (canceled) {
                return;
            }
            HttpURLConnection connection = null;
            // Stays -1 unless a response code was read, so a connection error reaches onFailure as
            // -1.
            int status = -1;
            try {
                connection = (HttpURLConnection) new URL(request.url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                status = connection.getResponseCode();
                // Any answer outside 2xx, such as 404, becomes an IOException and takes the retry
                // path with its status kept.
                if (status < 200 || status > 299) {
                    throw new IOException("HTTP " + status);
                }
                // This is -1 when the server sends no length; onStart and onProgress then get -1
                // as the total, and the done == total test never matches.
                final long total = connection.getContentLengthLong();
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        request.downloadCallback.onStart(id, total);
                    }
                });
                File dir = new File(DownloadService.DL_PATH);
                // The result of mkdirs is ignored; a directory that cannot be made shows up as an
                // exception from FileOutputStream, which is retried like any other failure.
                dir.mkdirs();
                final File file = new File(dir, fileName(request.url, id));
                // The body goes to a temporary name first, so the target name only ever holds a
                // finished file.
                File tmp = new File(file.getPath() + ".tmp");
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    // Starting at 0 makes the first chunk always pass the throttle test, because
                    // now - 0 exceeds any interval.
                    long told = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        // Checked before each chunk is written; breaking out leaves a partial .tmp
                        // file, which is deleted below.
                        if (canceled) {
                            break;
                        }
                        out.write(buffer, 0, len);
                        done += len;
                        long now = System.currentTimeMillis();
                        // With progressInterval 500 and a chunk every 100 ms, about every fifth
                        // chunk is reported, and the last chunk is always reported when the length
                        // was known. An interval of 0 reports every chunk.
                        if (now - told >= request.progressInterval || done == total) {
                            told = now;
                            // Copied into a final local, because done keeps growing after the
                            // post.
                            final long written = done;
                            deliver(new Runnable() {
                                @Override
                                public void run() {
                                    request.downloadCallback.onProgress(id, written, total);
                                }
                            });
                        }
                    }
                } finally {
                    // Closing flushes the temporary file before it is checked and renamed.
                    out.close();
                    in.close();
                }
                if (canceled) {
                    tmp.delete();
                    return;
                }
                // Removes any earlier file of the same name so that renameTo has no existing
                // target to fail on.
                file.delete();
                if (!tmp.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        // Leaves tasks only when this callback actually runs; if a cancel comes
                        // first, cancelAll's clear has already removed it.
                        tasks.remove(DownloadTask.this);
                        request.downloadCallback.onSuccess(id, file.getPath());
                    }
                });
            } catch (final Exception e) {
                // Lands here on a bad status, an I/O error or a failed rename alike.
                LogUtil.e("download " + request.url + ": " + e);
                // A post-increment: with retryTime 2 the first and second failures retry and the
                // third reports failure, so there are three tries in all.
                if (tries++ < request.retryTime) {
                    // The wait runs on the main looper rather than holding a pool thread; when it
                    // ends, the same task is queued again under its original id.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A cancel during the wait stops the retry; this path does not go
                            // through deliver, so the flag is checked here.
                            if (!canceled) {
                                request.downloadCallback.onRetry(id);
                                executor.execute(DownloadTask.this);
                            }
                        }
                    }, request.retryInterval);
                } else {
                    // The status of the last try: the HTTP code for a bad answer, or -1 when none
                    // came.
                    final int statusCode = status;
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            tasks.remove(DownloadTask.this);
                            request.downloadCallback.onFailure(id, statusCode, e.toString());
                        }
                    });
                }
            } finally {
                // Runs on every path, including success, cancel and failure.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Posts to the main thread and runs the callback there only if no cancel has happened
         * meanwhile, which also drops a callback posted just before cancelAll.
         */
        private void deliver(final Runnable callback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) {
                        callback.run();
                    }
                }
            });
        }
    }

    public static class Builder {
        /**
         * Three download threads unless threadPoolSize is called.
         */
        private int threadPoolSize = 3;

        /**
         * The manager keeps no context: files go to DownloadService.DL_PATH and callbacks to the main looper.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            // The value is not checked here; a value below 1 makes build throw.
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(threadPoolSize);
        }
    }
}
