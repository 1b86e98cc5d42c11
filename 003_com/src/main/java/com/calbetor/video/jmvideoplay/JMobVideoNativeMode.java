/*
 * Lists the layout modes a feed video can take.
 */
package com.calbetor.video.jmvideoplay;

/**
 * How a feed video is laid out: title and text around the video, or only a logo over it.
 */
public enum JMobVideoNativeMode {
    VIDEO_MODEL_DEFAULT,
    VIDEO_TYPE_AROUND,
    VIDEO_TYPE_COVER
}
