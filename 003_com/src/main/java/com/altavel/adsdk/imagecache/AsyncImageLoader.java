/*
 * Singleton front end for asynchronous image loading. init reads the screen size and halves it
 * into a target decode size. It then builds a LoaderImpl over two static maps, a soft-reference
 * bitmap cache and a map of downloaded file sizes keyed by URL. downloadImage first asks
 * LoaderImpl for a memory or file hit and answers synchronously; otherwise it runs the download on
 * a background thread and reports the result to an ImageCallback. init must run before
 * downloadImage, setCache2File or setCachedDir, which use the loader and set it builds.
 */
package com.altavel.adsdk.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Display;
import android.view.WindowManager;

import com.altavel.adsdk.DownloadService;

import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

    private static AsyncImageLoader instance = null;
    private Context mContext = null;
    private LoaderImpl impl = null;
    private static Map<String, SoftReference<Bitmap>> sImageCache = null;
    private static Map<String, Long> filesizeCache = null;
    /**
     * URLs with a download in flight; a second request for the same URL while it is listed here
     * returns without any callback.
     */
    private Set<String> sDownloadingSet = null;
    /**
     * Half the screen size from init, passed as the requested decode size to every LoaderImpl
     * call.
     */
    private int show_width;
    private int show_height;

    private AsyncImageLoader() {

    }

    public static AsyncImageLoader getInstance() {
        if (null == instance) {
            synchronized (AsyncImageLoader.class) {
                if (null == instance) {
                    instance = new AsyncImageLoader();
                }
            }
        }
        return instance;
    }

    public AsyncImageLoader init(Context context) {
        this.mContext = context;
        // Each init call starts a fresh set and a fresh LoaderImpl, so cache2File goes back to
        // false, while the static maps and the bitmaps in them carry over.
        sDownloadingSet = Collections.synchronizedSet(new HashSet<String>());
        if (null == sImageCache) {
            sImageCache = new HashMap<String, SoftReference<Bitmap>>();
        }
        if (null == filesizeCache) {
            filesizeCache = new HashMap<String, Long>();
        }
        WindowManager windowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // For example, a 1080x1920 display gives a requested size of 540x960.
        show_width = screenWidth / 2;
        show_height = screenHeight / 2;
        impl = new LoaderImpl(sImageCache, filesizeCache);
        // The loader needs a directory before any download or file lookup, since cached files are
        // named under it.
        setCachedDir(DownloadService.DL_PATH);
        return this;
    }

    /**
     * 从缓存中获取图片
     *
     * @param url
     * @return
     */
    public Bitmap getBitmapFromMemory(String url) {
        if(impl==null) return null;
        return impl.getBitmapFromMemory(url, show_width, show_height);
    }

    /**
     * 获取缓存文件的输入流
     *
     * @param url
     * @return
     */
    public FileInputStream getFileInputStream(String url) {
        if(impl==null) return null;
        return impl.getFileInputStream(url);
    }

    /**
     * set whether cached to file, default no
     */
    public AsyncImageLoader setCache2File(boolean flag) {
        impl.setCache2File(flag);
        return this;
    }

    /**
     * set cached dir
     */
    public AsyncImageLoader setCachedDir(String dir) {
        impl.setCachedDir(dir);
        return this;
    }

    public void downloadImage(final String imageUrl, ImageCallback imageCallback) {
        downloadImage(imageUrl, true, imageCallback);
    }

    /**
     * download the image if not in cache
     */
    private void downloadImage(final String imageUrl, boolean toMemory, final ImageCallback imageCallback) {
        if (sDownloadingSet.contains(imageUrl)) {
            return;
        }

        Bitmap bitmap = impl.getBitmapFromMemory(imageUrl, show_width, show_height);
        if (bitmap != null) {
            if (imageCallback != null) {
                imageCallback.onImageLoaded(bitmap, imageUrl);
                sDownloadingSet.remove(imageUrl);
            }
        } else {

            sDownloadingSet.add(imageUrl);
            // On a miss, doInBackground downloads and decodes off the main thread, and
            // onPostExecute hands the result (null on failure) to the callback on the main thread.
            // Each call runs on its own new cached thread pool rather than AsyncTask's default
            // serial executor.
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    return impl.getBitmapFromUrl(params[0], true, show_width, show_height);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    if (imageCallback != null) {
                        imageCallback.onImageLoaded(result, imageUrl);
                    }
                    // Removed even when there is no callback, so a preloaded URL can be requested
                    // again.
                    sDownloadingSet.remove(imageUrl);
                }
            }
            // 支持多线程执行
            .executeOnExecutor(Executors.newCachedThreadPool(), imageUrl);
        }
    }

    /**
     * download the image if not in cache,预加载，内存缓存
     */
    public void preLoadNextImage(String imageUrl) {
        // Passing no callback fills the caches without notifying anyone.
        downloadImage(imageUrl, null);
    }

    public interface ImageCallback {
        public void onImageLoaded(Bitmap imageBitmap, String imageUrl);
    }

}
