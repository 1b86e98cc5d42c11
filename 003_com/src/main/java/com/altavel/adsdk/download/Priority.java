/*
 * A single-valued enum; DownloadRequest.Builder.priority takes it and stores nothing, so it never
 * affects ordering.
 */
package com.altavel.adsdk.download;

/**
 * A download's priority: every caller asks for HIGH.
 */
public enum Priority {
    HIGH
}
