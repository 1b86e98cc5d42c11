/*
 * Does the blocking work behind AsyncImageLoader: it fetches an image URL over HTTP into a file
 * under cachedDir and decodes downsampled bitmaps from memory or from that file. A download is
 * written to a .tmp file named by the URL's hash, and its byte count is recorded in the shared
 * size map. The file is then renamed to its final name, and the bitmap is obtained through
 * getBitmapFromMemory. Lookups try the soft-reference map first and, only when cache2File is on,
 * fall back to getBitmapFromFile. Decoding reads the bytes, then loadBitmap and
 * calculateInSampleSize choose a sampling factor from the requested size.
 */
package com.altavel.adsdk.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class LoaderImpl {

    /**
     * Shared with AsyncImageLoader, which holds the same map objects statically; values are soft
     * references, so an entry can come back empty after its bitmap is reclaimed.
     */
    private Map<String, SoftReference<Bitmap>> imageCache = null;
    /**
     * Byte count of each completed download by URL; it lives only in memory, and getBitmapFromFile
     * decodes a file only when it has an entry here.
     */
    private Map<String, Long> filesizeCache = null;
    private String cachedDir = null;
    private boolean cache2FileFlag = false;
    public LoaderImpl(Map<String, SoftReference<Bitmap>> imgCache, Map<String, Long> sizeCache) {
        imageCache = imgCache;
        filesizeCache = sizeCache;
    }

    public void setCache2File(boolean flag) {
        cache2FileFlag = flag;
    }

    public void setCachedDir(String dir) {
        cachedDir = dir;
    }

    /**
     * Returns null on any IOException; toMemory controls only whether the result is also stored in
     * imageCache.
     */
    public Bitmap getBitmapFromUrl(String imageUrl, boolean toMemory, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        String tmpFileName = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File tmpfile = null;
        try {
            URL picUrl = new URL(imageUrl);
            HttpURLConnection conn = (HttpURLConnection) picUrl.openConnection();
            conn.setConnectTimeout(25 * 1000);
            conn.setReadTimeout(25 * 1000);
            is = conn.getInputStream();
            if (is == null) {
                throw new RuntimeException("stream is null");
            } else {
                // Files are named by the hex hash from getMD5Str, so the same URL always maps to
                // the same file path.
                String cachedFilename = getMD5Str(imageUrl);
                if (!new File(cachedDir).exists())
                    new File(cachedDir).mkdirs();
                int len;
                fos = new FileOutputStream(cachedDir + "/" + cachedFilename + ".tmp");
                byte[] buf = new byte[1024];
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                // 记录下文件大小
                long size = fos.getChannel().size();
                filesizeCache.put(imageUrl, size);
                tmpFileName = cachedDir + "/" + cachedFilename + ".tmp";
                tmpfile = new File(tmpFileName);
                // An empty response is deleted rather than renamed, so no final file exists for
                // it.
                if (size > 0) {
                    if (tmpfile.exists()) {
                        // The bitmap comes from the normal lookup path, which decodes the renamed
                        // file only when cache2File is on and otherwise returns whatever
                        // imageCache already holds.
                        tmpfile.renameTo(new File(cachedDir + "/" + cachedFilename));
                        // 向缓存中去写
                        bitmap = getBitmapFromMemory(imageUrl, reqWidth, reqHeight);
                        if (toMemory) {
	                        // 用软引用保存图片对象
	                        imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
                        }
                    }
                } else {
                    if (tmpfile.exists())
                        tmpfile.delete();
                }
            }
            is.close();
            conn.disconnect();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (null != tmpfile) {
                if (tmpfile.exists())
                    tmpfile.delete();
            }
            return null;
        } finally {
            if (null != bitmap) {
                // A garbage collection is requested only after a bitmap was decoded.
                System.gc();
            }
            // Closing again here covers the paths where an exception skipped the closes above.
            try {
                if (null != is)
                    is.close();
                if (null != fos)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
    
    /**
     * Copies the stream one byte at a time until end of stream; the caller keeps ownership and
     * closes it.
     */
    public byte[] InputStreamToByte(InputStream is) throws IOException {

        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestream.write(ch);
        }
        byte imgdata[] = bytestream.toByteArray();
        bytestream.close();
        return imgdata;

    }

    /**
     * Decodes in two passes: bounds only, then sampled. viewW is the smaller requested side, and
     * viewH keeps the image's aspect ratio. For example, a 1000x500 image with request 540x960
     * gives viewW 540, viewH 270.
     */
    public Bitmap loadBitmap(byte[] imgByteArr, int reqWidth, int reqHeight) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imgByteArr, 0, imgByteArr.length,options);
        // These are the bounds from the first pass; no pixels are decoded yet.
        int width= options.outWidth;  
        int height = options.outHeight;  
        int viewW = reqWidth>reqHeight?reqHeight:reqWidth;
        int viewH = Math.round(viewW * (float) height / width);
        Log.e(getClass().getName(),"lpic view_w:"+viewW+"  view_h:"+viewH);
        // The factor is chosen against viewW x viewH rather than the raw request, so it follows
        // the image's own proportions.
        options.inSampleSize = calculateInSampleSize(options, viewW, viewH);
        Log.e(getClass().getName(),"lpic 缩放比:"+options.inSampleSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(imgByteArr, 0, imgByteArr.length,options);
	}
    
    /**
     * Same two-pass decode as loadBitmap, but from a stream and against the raw request without
     * aspect adjustment; returns null if the stream cannot be rewound.
     */
    public Bitmap decodeSampledBitmapFromResource(InputStream res, int reqWidth, int reqHeight) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads the stream, so it is marked here and reset for the second.
        BufferedInputStream in = new BufferedInputStream(res);
        // The mark limit lets the buffer grow to hold everything the first pass reads, so reset
        // can rewind to the very start.
        in.mark(Integer.MAX_VALUE);
        BitmapFactory.decodeStream(in, new Rect(0, 0, 0, 0), options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        try {
            in.reset();
        } catch (IOException e) {
            return null;
        }
        return BitmapFactory.decodeStream(in, new Rect(0, 0, 0, 0), options);
    }
    
    

    
    
    /**
     * Returns 1 when the image fits within the request on both sides. Otherwise it starts from the
     * smaller rounded ratio and raises it until the sampled pixel count is at most twice the
     * requested area. For example, 1000x500 against 540x270: both ratios round to 2, and 500000/4
     * = 125000 is under 540*270*2 = 291600, so the result is 2.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            float totalPixels = width * height;

            // 完美适屏
            float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Sampling divides each side by inSampleSize, so the pixel count shrinks by its
            // square.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }

        }
        return inSampleSize;
    }

    /**
     * get bitmap from memroy cache or filesystem
     */
    public Bitmap getBitmapFromMemory(String imageUrl, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        // A soft reference whose bitmap was reclaimed counts as a miss and falls through to the
        // file lookup below.
        if (imageCache.containsKey(imageUrl)) {
            synchronized (imageCache) {
                SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
                bitmap = softReference == null ? null : softReference.get();
                if (bitmap == null) {
                    // 没有软引用或已被回收，则去文件缓存中取
                } else {
                    return bitmap;
                }
            }
        }
        // With cache2File off, a miss returns null without touching the disk.
        if (cache2FileFlag) {
            // 一级缓存为空
            bitmap = getBitmapFromFile(imageUrl, reqWidth, reqHeight);
            if (bitmap != null) {
                // 向缓存中去写
                imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
            }
        }
        return bitmap;
    }
    
    /**
     * Returns null when the hash cannot be computed, the file is absent, or reading or decoding
     * throws.
     */
    Bitmap getBitmapFromFile(String imageUrl, int reqWidth, int reqHeight){
        Bitmap bitmap = null;
        String cachedFilename = getMD5Str(imageUrl);
        if (null == cachedFilename)
            return null;
        String filename = cachedDir + "/" + cachedFilename;
        try {
            File cachedImage = null;
            cachedImage = new File(filename);
            if (!cachedImage.exists()) {
                return null;
            }
            FileInputStream input=new FileInputStream(filename);
            // A missing or different recorded size, such as for a file written in an earlier
            // process, leaves bitmap null.
            if (filesizeCache.containsKey(imageUrl) && filesizeCache.get(imageUrl) == input.getChannel().size()) {
                bitmap = loadBitmap(InputStreamToByte(input), reqWidth, reqHeight);
            }
            input.close();
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }
    
    /**
     * Returns an open stream on the cached file, which the caller must close, or null when the
     * name cannot be computed or the file does not exist; unlike getBitmapFromFile, no size check
     * is made here.
     */
    FileInputStream getFileInputStream(String imageUrl){
        FileInputStream input=null;
        String cachedFilename = getMD5Str(imageUrl);
        if (null == cachedFilename)
            return null;
        String filename = cachedDir + "/" + cachedFilename;
            
            File cachedImage = null;
            cachedImage = new File(filename);
            if (!cachedImage.exists()) {
                return null;
            }
        try{
            input=new FileInputStream(filename);
            }catch(FileNotFoundException e){
            
            }

        return input;
    }

	/**
	 * Returns "i_" followed by the 32 lowercase hex digits of the MD5 digest of the UTF-8 bytes,
	 * or null if MD5 or UTF-8 is unavailable.
	 */
	private String getMD5Str(String str) {
		MessageDigest messageDigest = null;
        try { 
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset(); 
            messageDigest.update(str.getBytes("UTF-8")); 
        } catch (NoSuchAlgorithmException e) { 
            System.out.println("NoSuchAlgorithmException caught!"); 
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } 
  
        byte[] byteArray = messageDigest.digest(); 
  
        StringBuffer md5StrBuff = new StringBuffer(); 
  
        for (int i = 0; i < byteArray.length; i++) {          
            // Single-digit values are left-padded, so a byte 0x0a becomes "0a" and every byte
            // yields exactly two characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
            	md5StrBuff.append("0").append(Integer.toHexString(0xFF 
                        & byteArray[i]));
            else
            	md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i])); 
        } 
        return "i_"+md5StrBuff.toString();
    }
}
