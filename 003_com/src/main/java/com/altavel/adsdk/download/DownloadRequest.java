package com.altavel.adsdk.download;

import java.util.concurrent.TimeUnit;

/**
 * One file to download: its URL, the callback, how often a failed try is repeated and after how long,
 * how often progress is told, and its priority in the queue.
 */
public class DownloadRequest {
    final String url;
    final DownloadCallback downloadCallback;
    final int retryTime;
    final long retryInterval;
    final long progressInterval;
    final Priority priority;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        downloadCallback = builder.downloadCallback;
        retryTime = builder.retryTime;
        retryInterval = builder.retryInterval;
        progressInterval = builder.progressInterval;
        priority = builder.priority;
    }

    public static class Builder {
        private String url;
        private DownloadCallback downloadCallback;
        private int retryTime;
        private long retryInterval;
        private long progressInterval;
        private Priority priority = Priority.NORMAL;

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

        public Builder retryInterval(long interval, TimeUnit unit) {
            this.retryInterval = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            this.progressInterval = unit.toMillis(interval);
            return this;
        }

        public Builder priority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
