/*
 * Holds one feed ad's text, image URLs, icon, monitoring view and optional video player. These are
 * filled through package and protected setters and read through the JMobFeedAd getters. Two
 * getters derive and store values: getAdUrl copies the first list image into imageUrl, and
 * getAdType recomputes type from the image list and the player.
 */
package com.calbetor.feed;

import com.calbetor.video.jmvideoplay.JMobVideoPlayer;
import com.calbetor.widget.MonitorView;

import java.util.ArrayList;

/**
 * 信息流 数据实体
 */
public class JMobFeedData implements JMobFeedAd {

    String imageUrl;// 图片
    String title;// 标题
    String description;// 描述
    ArrayList<String> imageUrls; //主图

    String iconUrl;// 图标
    /**
     * Overwritten by each getAdType call, so getType returns the value from the last getAdType or
     * setType.
     */
    int type; // 类型 1 - 3
    MonitorView emptyView;
    JMobVideoPlayer jMobVideoPlayer;//信息流视频对象

    /**
     * Returns the raw field, which reflects getAdUrl's overwrite only after getAdUrl has run.
     */
    public String getAdImageUrl() {
        return imageUrl;
    }

    protected void setImageUrl(String url) {
        imageUrl = url;
    }

    @Override
    public String getAdTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getAdDescription() {
        return description;
    }

    @Override
    public String getAdIconUrl() {
        return iconUrl;
    }

    @Override
    public MonitorView getAdView() {
        return emptyView;
    }

    @Override
    public ArrayList<String> getAdUrls() {
        return imageUrls;
    }


    @Override
    public String getAdUrl() {

        // A null imageUrls list throws inside the try, so the previously set imageUrl is returned
        // unchanged.
        try {
            if (imageUrls.size() >= 1) {
                imageUrl = imageUrls.get(0);
            }
        } catch (Throwable e) {
        }
        return imageUrl;
    }

    /**
     * A video player takes priority over everything else. Otherwise exactly three URLs make a
     * group, so two or four URLs still give the single-image type 1.
     */
    @Override
    public int getAdType() {
        // 默认单图，三张图为组图，视频优先
        type = FEED_TYPE_DEFAULT;
        if (imageUrls != null && imageUrls.size() == 3) {
            type = FEED_TYPE_GROUP;
        }

        if (jMobVideoPlayer != null) {
            type = FEED_TYPE_VIDEO;
        }
        return type;
    }

    /**
     * @return JMobVideoPlayer 视频播放控件
     */
    @Override
    public JMobVideoPlayer getAdVideoPlayer() {
        return jMobVideoPlayer;
    }

    public void setJMobVideoPlayer(JMobVideoPlayer jMobVideoPlayer) {
        this.jMobVideoPlayer = jMobVideoPlayer;
    }


    protected void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    protected void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getType() {
        return type;
    }

    protected void setType(int type) {
        this.type = type;
    }

    public MonitorView getEmptyView() {
        return emptyView;
    }

    protected void setEmptyView(MonitorView emptyView) {
        this.emptyView = emptyView;
    }

    public ArrayList<String> getAdImagesUrl() {
        return imageUrls;
    }

    protected void setImageUrls(ArrayList imageUrls) {
        this.imageUrls = imageUrls;
    }


}
