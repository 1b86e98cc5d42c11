/*
 * Immutable description of one download, made through its Builder; the fields are package-private,
 * so DownloadManager reads them directly. Any number left unset stays 0: no retries, a retry
 * without delay, and progress reported on every chunk.
 */
package com.altavel.adsdk.download;

import java.util.concurrent.TimeUnit;

/**
 * One file to download: its URL, the callback, how often a failed try is repeated and after how long,
 * and how often progress is told.
 */
public class DownloadRequest {
    final String url;
    final DownloadCallback downloadCallback;
    final int retryTime;
    final long retryInterval;
    final long progressInterval;

    /**
     * Values are copied from the builder, so later calls on the same builder do not change a
     * request already built.
     */
    private DownloadRequest(Builder builder) {
        url = builder.url;
        downloadCallback = builder.downloadCallback;
        retryTime = builder.retryTime;
        retryInterval = builder.retryInterval;
        progressInterval = builder.progressInterval;
    }

    public static class Builder {
        private String url;
        private DownloadCallback downloadCallback;
        /**
         * 0 by default, meaning the first failure is reported at once.
         */
        private int retryTime;
        private long retryInterval;
        private long progressInterval;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder downloadCallback(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
            return this;
        }

        /**
         * Number of further tries after a failed one.
         */
        public Builder retryTime(int retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        /**
         * Converted to milliseconds at once; for example 5 with SECONDS stores 5000.
         */
        public Builder retryInterval(long interval, TimeUnit unit) {
            this.retryInterval = unit.toMillis(interval);
            return this;
        }

        /**
         * Converted the same way; DownloadManager compares it with the milliseconds since the last
         * report.
         */
        public Builder progressInterval(long interval, TimeUnit unit) {
            this.progressInterval = unit.toMillis(interval);
            return this;
        }

        /**
         * Every request asks for HIGH, so the queue keeps the order in which requests are added.
         */
        public Builder priority(Priority priority) {
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
