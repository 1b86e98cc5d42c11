/*
 * Ad request settings built through the nested Builder, with getters only. The Builder constructor
 * takes the context and app id, and chained setters fill in the slot type, accepted image size and
 * mute flag. build() then copies every field into a new AdSlot through the private constructor.
 */
package com.calbetor.builder;

import android.content.Context;

public class AdSlot {
    private Context context;
    private String appId;
    private String slotType;
    private int adImageWidth;
    private int adImageHeight;
    private boolean mute;

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getSlotType() {
        return slotType;
    }

    public int getAdImageWidth() {
        return adImageWidth;
    }

    public int getAdImageHeight() {
        return adImageHeight;
    }

    public boolean getMute() {
        return mute;
    }

    /**
     * Private, so instances come only from Builder.build(). Values are copied at build time, so
     * later Builder changes do not affect an AdSlot already built.
     */
    private AdSlot(Builder builder) {
        this.context = builder.context;
        this.appId = builder.appId;
        this.slotType = builder.slotType;
        this.adImageWidth = builder.adImageWidth;
        this.adImageHeight = builder.adImageHeight;
        this.mute = builder.mute;
    }

    public static final class Builder {
        private Context context;
        private String appId;
        private String slotType;
        private int adImageWidth;
        private int adImageHeight;
        private boolean mute;

        /**
         * context(...) and appId(...) can replace these same values later in the chain.
         */
        public Builder(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        public Builder context(Context val) {
            context = val;
            return this;
        }

        public Builder appId(String val) {
            appId = val;
            return this;
        }

        public Builder setSlotType(String slotType) {
            this.slotType = slotType;
            return this;
        }

        /**
         * Width and height are stored as given with no range check, so an unset size stays 0.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            adImageWidth = width;
            adImageHeight = height;
            return this;
        }

        public Builder setMute(boolean mute) {
            this.mute = mute;
            return this;
        }


        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
