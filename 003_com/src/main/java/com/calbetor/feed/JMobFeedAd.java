package com.calbetor.feed;

import com.calbetor.video.jmvideoplay.JMobVideoPlayer;
import com.calbetor.widget.MonitorView;

import java.util.ArrayList;

/**
 * 信息流对象
 */
public interface JMobFeedAd
{

    /**
     * 信息流单图
     */
    int FEED_TYPE_DEFAULT = 1;


    /**
     * 信息流组图
     */
    int FEED_TYPE_GROUP = 2;

    /**
     * 信息流视频
     */
    int FEED_TYPE_VIDEO = 3;

    /**
     * 获取广告图片路径
     */
    String getAdUrl();


    /**
     * 获取广告主图路径列表，主图支持单图或者组图，故返回图片地址列表
     */
    ArrayList<String> getAdUrls();

    /**
     * 获取 广告标题
     *
     * @return 标题
     */
    String getAdTitle();

    /**
     * 获取 广告描述
     *
     * @return 描述
     */
    String getAdDescription();

    /**
     * 获取广告图标地址
     *
     * @return 图标地址
     */
    String getAdIconUrl();

    /**
     * 获取视频播放器
     *
     * @return JMobVideoPlayer
     */
    JMobVideoPlayer getAdVideoPlayer();

    /**
     * 获取一个view 方便调用 相关监测地址的view
     */
    MonitorView getAdView();

    /**
     * 获取广告类型
     */
    int getAdType();

}
