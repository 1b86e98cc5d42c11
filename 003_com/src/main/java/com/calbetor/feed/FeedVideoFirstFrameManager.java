/*
 * Loads and caches the first frame of a video as a Bitmap, keyed by the video URL or path.
 * showThumbByUrl answers from the in-memory LruCache when it can. Otherwise it starts an AsyncTask
 * that decodes the frame with MediaMetadataRetriever, stores it in the shared cache and hands it
 * to the listener on the main thread. One process-wide instance is obtained through either
 * getInstance overload.
 */
package com.calbetor.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.LruCache;

import java.util.HashMap;

/**
 * 获取视频的第一帧图片
 */

public class FeedVideoFirstFrameManager {
    private Context mContext;
    private LruCache<String, Bitmap> mLruCache;
    private static FeedVideoFirstFrameManager mInstance;

    private FeedVideoFirstFrameManager() {
        initCache();
    }

    private FeedVideoFirstFrameManager(Context context) {
        mContext = context;
        initCache();
    }

    private void initCache() {
        // The cache budget is a quarter of the heap limit in bytes, since sizeOf counts bitmap
        // bytes; a 256 MB heap gives a 64 MB cache.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 4;
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }

        };
    }

    public static synchronized FeedVideoFirstFrameManager getInstance(
            Context context) {
        // Only the first call creates the instance, so a context passed later is ignored. If the
        // no-argument overload ran first, mContext stays null.
        if (mInstance == null) {
            mInstance = new FeedVideoFirstFrameManager(
                    context.getApplicationContext());
        }

        return mInstance;
    }

    public static synchronized FeedVideoFirstFrameManager getInstance() {

        if (mInstance == null) {
            mInstance = new FeedVideoFirstFrameManager();
        }

        return mInstance;
    }

    public void showThumbByUrl(String videoUrl, OnLoadVideoImageListener listener) {

        // With a null listener nothing is loaded. A cache hit reaches the listener synchronously,
        // and a miss reaches it asynchronously.
        if (listener != null) {
            if (getLruCache(videoUrl) == null) {
                FeedVideoFirstFrameTask task = new FeedVideoFirstFrameTask(listener);
                task.execute(new String[]{videoUrl});
            } else {
                listener.onLoadImage(getLruCache(videoUrl));
            }
        }
    }


    private Bitmap getLruCache(String videoPath) {
        return mLruCache.get(videoPath);
    }

    private void addLruCache(String videoPath, Bitmap bitmap) {
        // The first bitmap stored for a key is kept.
        if (getLruCache(videoPath) == null) {
            mLruCache.put(videoPath, bitmap);
        }
    }

    class FeedVideoFirstFrameTask extends AsyncTask<String, Void, Bitmap> {
        OnLoadVideoImageListener mOnLoadVideoImageListener;

        private FeedVideoFirstFrameTask(OnLoadVideoImageListener onLoadVideoImageListener) {
            mOnLoadVideoImageListener = onLoadVideoImageListener;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String videoPath = params[0];
            Bitmap frame = null;
            // The cache is checked again because another task may have cached the same video since
            // the request was made.
            if (mLruCache != null && mLruCache.get(videoPath) != null) {
                frame = mLruCache.get(videoPath);
                return frame;
            }
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                // URLs starting with http go through the overload that takes request headers,
                // passed here as an empty map.
                if (videoPath.startsWith("http")) {
                    media.setDataSource(videoPath, new HashMap<String, String>());
                } else {
                    media.setDataSource(videoPath);
                }
                frame = media.getFrameAtTime();
                addLruCache(videoPath, frame);
            } catch (Throwable throwable) {
                frame = null;
            } finally {
                try {
                    media.release();
                } catch (Throwable e) {
                }
            }
            return frame;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (mOnLoadVideoImageListener != null) {
                mOnLoadVideoImageListener.onLoadImage(bitmap);
            }
        }
    }

    public interface OnLoadVideoImageListener {
        void onLoadImage(Bitmap videoFrameBitmap);
    }

}
