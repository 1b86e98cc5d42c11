/*
 * Click, start and show also pass an isFirst flag. Completion passes only the ad, and an error
 * passes only two codes, what and extra, without the ad.
 */
package com.calbetor.listener;

import com.calbetor.feed.JMobFeedAd;

/**
 * Host callbacks of a feed video ad.
 */
public interface OnFeedVideoListener {
    void onFeedVideoClick(boolean isFirst, JMobFeedAd ad);

    void onFeedVideoStart(boolean isFirst, JMobFeedAd ad);

    void onFeedVideoShow(boolean isFirst, JMobFeedAd ad);

    void onFeedVideoComplete(JMobFeedAd ad);

    void onFeedVideoErro(int what, int extra);
}
