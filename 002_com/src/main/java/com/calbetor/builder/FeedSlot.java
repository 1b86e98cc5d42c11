/*
 * Describes a feed ad request and is filled in through the nested Builder. The context and app ID
 * are fixed when the builder is created, and the count, slot type and accepted image size are
 * copied over in build. The value callers read from getCount can differ from what was set: it is
 * capped at 3, and a feed-video slot type forces it to 1.
 */
package com.calbetor.builder;

import android.content.Context;

import com.calbetor.JMobEnum.JMobTypeMode;
import com.altavel.adsdk.utils.Utils;

/**
 * 用来描述广告的一些信息,如广告的数量，接受的图片宽度等等
 * 
 *
 */
public class FeedSlot {

    private final Context context;
    private final String appId;
    private int count = 1;// 广告数量
    private int adImageWidth;// 广告图片宽
    private int adImageHeight;// 广告图片高
    private String slotType;

    private FeedSlot(Builder builder) {
        this.context = builder.context;
        this.appId = builder.appId;
        // A zero or negative builder count is ignored, so the default of 1 stays; for example,
        // setAdCount(0) yields getCount() == 1.
        if (builder.count > 0) {
            this.count = builder.count;
        }
        this.slotType = builder.slotType;
        this.adImageWidth = builder.adImageWidth;
        this.adImageHeight = builder.adImageHeight;
    }

    /**
     * 获取上下文
     * 
     * @return 当前上下文
     */
    public Context getContext() {
        return context;
    }

    public String getSlotType() {
        return slotType;
    }

    /**
     * 获取应用ID
     * 
     * @return 应用ID
     */
    public String getAppId() {
        // Surrounding whitespace is removed on every call, so an ID of only spaces reads as empty
        // to callers that test for emptiness.
        return appId.trim();
    }

    /**
     * 获取广告数量
     * 
     * @return 广告数量
     */
    public int getCount() {
        // The cap is written back to the field, so the stored count stays clamped after the first
        // call; for example, a builder count of 5 returns 3.
        if (count > 3) {
            count = 3;
        }

        // Runs after the cap, so for the feed-video slot type the result is 1 whatever count was
        // set.
        if (!Utils.stringIsEmpty(slotType)
                && slotType.equals(JMobTypeMode.JM_TYPE_F_VIDEO.getType())) {
            count = 1;
        }

        return count;
    }

    /**
     * 获取广告图片宽度
     * 
     * @return 广告图片宽度
     */
    public int getAdImageWidth() {
        return adImageWidth;
    }

    /**
     * 获取广告图片高度
     * 
     * @return 广告图片高度
     */
    public int getAdImageHeight() {
        return adImageHeight;
    }

    /**
     * The constructor takes the required context and app ID, each setter returns the same builder
     * for chaining, and build copies the current values into a new FeedSlot.
     */
    public final static class Builder {
        private final Context context;
        private final String appId;
        private String slotType;

        private int count;
        private int adImageWidth;
        private int adImageHeight;

        public Builder(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        public Builder setAdCount(int count) {
            this.count = count;
            return this;
        }

        /**
         * Values of zero or less are stored unchanged; LooadFeed uses only positive sizes and
         * otherwise keeps its own 300x300 default.
         */
        public Builder setImageAcceptedSize(int adImageWidth, int adImageHeight) {
            this.adImageWidth = adImageWidth;
            this.adImageHeight = adImageHeight;
            return this;
        }

        public Builder setSlotType(String slotType) {
            this.slotType = slotType;
            return this;
        }

        public FeedSlot build() {
            return new FeedSlot(this);
        }
    }

}
