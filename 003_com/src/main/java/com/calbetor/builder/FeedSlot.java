/*
 * Feed ad request settings assembled by the nested Builder, which differs from a plain copy in two
 * places. build() keeps the default count of 1 unless a positive count was set, and getCount()
 * further caps the count when it is read. Autoplay defaults to true in the Builder and mute to
 * false.
 */
package com.calbetor.builder;

import android.content.Context;

import com.altavel.adsdk.utils.Utils;

public class FeedSlot {
    private final Context context;
    private final String appId;
    private String slotType;
    private int count = 1;//default 1
    private int adImageWidth; //宽
    private int adImageHeight;// 高
    private boolean autoPlay;
    private boolean mute;// 静音

    FeedSlot(Builder builder) {
        this.context = builder.context;
        this.appId = builder.appId;
        // A zero or negative count is ignored, so setAdCount(0) or setAdCount(-2) still yields 1.
        if (builder.count > 0) {
            this.count = builder.count;
        }
        this.slotType = builder.slotType;
        this.adImageWidth = builder.adImageWidth;
        this.adImageHeight = builder.adImageHeight;
        this.autoPlay = builder.autoPlay;
        this.mute = builder.mute;
    }

    public Context getContext() {
        return context;
    }

    public String getSlotType() {
        return slotType;
    }

    public String getAppId() {
        // The app id is trimmed on every read; the stored value keeps any surrounding spaces.
        return appId.trim();
    }

    /**
     * The count is clamped as it is read, and the result is written back to the field. A count of
     * 5 becomes 3, and a slot type of "fvideo" forces 1 whatever was requested. Other slot types
     * keep values from 1 to 3.
     */
    public int getCount() {
        if (count > 3) {
            count = 3;
        }
        if (!Utils.stringIsEmpty(slotType) && slotType.equals("fvideo")) {
            count = 1;
        }
        return count;
    }

    public int getAdImageWidth() {
        return adImageWidth;
    }

    public int getAdImageHeight() {
        return adImageHeight;
    }

    public boolean getAuToPlay() {
        return autoPlay;
    }

    public boolean getMute() {
        return mute;
    }


    public static final class Builder {
        private final Context context;
        private final String appId;
        private String slotType;
        private int count;
        private int adImageWidth; //宽
        private int adImageHeight;// 高
        /**
         * Autoplay is on unless setAutoPlay(false) is called.
         */
        private boolean autoPlay = true; // default 自动
        private boolean mute;// 静音

        public Builder(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        public Builder setAdCount(int val) {
            count = val;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            adImageWidth = width;
            adImageHeight = height;
            return this;
        }

        /**
         * 设置是否自动播放
         */
        public Builder setAutoPlay(boolean val) {
            autoPlay = val;
            return this;
        }

        /**
         * 设置是否静音
         */
        public Builder setMute(boolean val) {
            mute = val;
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
