/*
 * Only successes are reported; a failed send gets no call.
 */
package com.calbetor.listener;

/**
 * Told once for each tracking URL that was sent successfully; url is the one that was given.
 */
public interface OnSendReportListener {
    void onSuccess(String url);
}
