/*
 * Receives the life of one download: a start with the total size, any retries, throttled progress,
 * and finally either the saved file's path or a failure.
 */
package com.altavel.adsdk.download;

/**
 * Events of one download, all called on the main thread with the id that DownloadManager.add returned.
 */
public interface DownloadCallback {

    void onStart(int downloadId, long totalBytes);

    void onRetry(int downloadId);

    void onProgress(int downloadId, long bytesWritten, long totalBytes);

    void onSuccess(int downloadId, String filePath);

    /**
     * statusCode is the HTTP status, or -1 when no answer came.
     */
    void onFailure(int downloadId, int statusCode, String errMsg);
}
