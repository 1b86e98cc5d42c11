/*
 * Sends tracking hits as set up through the Builder. Each call to sendReportTrack copies the URL
 * list and works through it one URL after another on a new thread. changeUrl fills each URL's
 * coordinate, click id and size values, then send issues the GET with the device user agent. A
 * failure on one URL is logged and the loop moves on, and the listener is called on that worker
 * thread.
 */
package com.altavel.adsdk.report;

import com.altavel.adsdk.info.DeviceInfo;
import com.altavel.adsdk.utils.Utils;
import com.calbetor.listener.OnSendReportListener;
import com.calbetor.utils.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Sends tracking URLs (sendTypeId: 523 impression, 524 click, 525-529 video, 530-532 app, 533-534
 * other) on a worker thread. Each URL gets the click coordinates, the GDT click id and the view
 * size put in, and is fetched with a GET; redirects are followed only when isfxy is 1. The
 * listener hears of each URL, as given, whose answer was HTTP 200.
 */
public class ReportRule {
    /**
     * Covers both the connect and the read, so one URL can hold the thread for about 30 seconds.
     */
    private static final int TIME_OUT_MILLISECOND = 15000;

    private final Builder builder;

    private ReportRule(Builder builder) {
        this.builder = builder;
    }

    public void sendReportTrack() {
        // With no URLs no thread is started and the listener hears nothing.
        if (builder.urls == null || builder.urls.isEmpty()) {
            return;
        }
        // Copied on the caller's thread, so later changes to the builder's list do not affect this
        // run.
        final ArrayList<String> urls = new ArrayList<>(builder.urls);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        if (send(changeUrl(url)) && builder.listener != null) {
                            // Receives the URL as given, not the changed one, and on the worker
                            // thread rather than the main thread.
                            builder.listener.onSuccess(url);
                        }
                    } catch (Throwable t) {
                        LogUtil.e(t.toString());
                    }
                }
            }
        }).start();
    }

    private String changeUrl(String url) {
        // Coordinates go in first; each is 0 when clickXY was never called.
        url = Utils.replaceXY(url, builder.dx, builder.dy, builder.ux, builder.uy, null);
        // When stringIsEmpty reports the id empty, __CLICK_ID__ is left in the URL unchanged.
        if (!Utils.stringIsEmpty(builder.gdtClickId)) {
            url = url.replace("__CLICK_ID__", builder.gdtClickId);
        }
        // The three size strings are passed through unchanged, and null when change_WH was never
        // called.
        return Utils.getChangeUrl(url, builder.rightWH, builder.wrongWH, builder.viewWH);
    }

    private boolean send(String url) throws Exception {
        LogUtil.d("report " + builder.sendTypeId + ": " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIME_OUT_MILLISECOND);
        conn.setReadTimeout(TIME_OUT_MILLISECOND);
        // When redirects are not followed, a 3xx answer comes back as it is, fails the 200 test,
        // and the listener is not told.
        conn.setInstanceFollowRedirects(builder.isfxy == 1);
        conn.setRequestProperty("user-agent", DeviceInfo.USER_AGENT);
        try {
            // Only exactly 200 counts, so 204 or any other code is a silent miss.
            return conn.getResponseCode() == 200;
        } finally {
            conn.disconnect();
        }
    }

    public static class Builder {
        private ArrayList<String> urls;
        /**
         * Used only in the debug log line.
         */
        private int sendTypeId;
        /**
         * Defaults to 0, so redirects are off unless it is set to 1.
         */
        private int isfxy;
        private float dx, dy, ux, uy;
        private String rightWH, wrongWH, viewWH;
        private String gdtClickId;
        private OnSendReportListener listener;

        public Builder arrayList(ArrayList<String> urls) {
            // Keeps the caller's list itself; the copy is made when sendReportTrack runs.
            this.urls = urls;
            return this;
        }

        public Builder sendTypeId(int sendTypeId) {
            this.sendTypeId = sendTypeId;
            return this;
        }

        public Builder setIsfxy(int isfxy) {
            this.isfxy = isfxy;
            return this;
        }

        public Builder clickXY(float dx, float dy, float ux, float uy) {
            this.dx = dx;
            this.dy = dy;
            this.ux = ux;
            this.uy = uy;
            return this;
        }

        /**
         * No report URL has a place for the video's position, so it is not kept.
         */
        public Builder currentPosition(int currentPosition) {
            return this;
        }

        public Builder change_WH(String rightWH, String wrongWH, String viewWH) {
            this.rightWH = rightWH;
            this.wrongWH = wrongWH;
            this.viewWH = viewWH;
            return this;
        }

        public Builder setGdtClickId(String gdtClickId) {
            this.gdtClickId = gdtClickId;
            return this;
        }

        public Builder setRequestListener(OnSendReportListener listener) {
            this.listener = listener;
            return this;
        }

        public ReportRule build() {
            return new ReportRule(this);
        }
    }
}
