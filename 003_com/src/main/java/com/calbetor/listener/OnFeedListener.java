/*
 * Both calls pass the feed ad concerned and an isFirst flag.
 */
package com.calbetor.listener;

import com.calbetor.feed.JMobFeedAd;

/**
 * Host callbacks of a feed ad.
 */
public interface OnFeedListener {
    void onFeedClick(boolean isFirst, JMobFeedAd ad);

    void onFeedShow(boolean isFirst, JMobFeedAd ad);
}
