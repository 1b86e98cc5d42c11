/*
 * Fetches an ad file over a URLConnection into DownloadService.DL_PATH, checks it against an
 * expected MD5, then broadcasts a media-scanner request for the result. downloadAd first checks
 * the name with isInsideDownloadPath and streams the data into name + ".tmp". Its finally block
 * decides success by verifying that temp file and renaming it. scanIntentData runs afterwards for
 * any file that was not already cached.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calbetor.utils.LogUtil;
import com.altavel.adsdk.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadUtil {

    /**
     * Downloads videoUrl to DL_PATH + fileName unless that file already exists. Data goes to
     * a ".tmp" file first and is renamed only after it passes the MD5 check, so a file under the
     * final name is taken as complete.
     */
    public static boolean downloadAd(Context context, String fileName, String vMD5, String videoUrl) {
        // The finally block re-creates tmpFile, so the temp-file checks run whether the transfer
        // finished, failed or was skipped.
        File tmpFile = null;
        InputStream input = null;
        boolean flag = false;
        boolean alreadyCached = false;
        FileOutputStream fOut = null;
        LogUtil.d("filename:" + fileName + "  vMD5:" + vMD5 + "  url:" + videoUrl);
        // Names that resolve outside DL_PATH, such as "../x", are refused before any network or
        // file work.
        if (!isInsideDownloadPath(fileName)) {
            return false;
        }
        try {
            File file = new File(DownloadService.DL_PATH + fileName);
            LogUtil.d("path:" + file.getAbsolutePath());
            if (file.exists()) {
                alreadyCached = true;
                LogUtil.d("file mame:" + fileName + " exist");
            } else {
                LogUtil.d("file mame:" + fileName + " not exist");
                URL url = new URL(videoUrl);
                URLConnection conn = url.openConnection();
                // Allows 20 s to connect and 30 s per read. A timeout throws into the catch below,
                // which discards the partial temp file.
                conn.setConnectTimeout(20 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.connect();
                input = conn.getInputStream();
                if (input == null) {
                    throw new RuntimeException("stream is null");
                }
                // mkdirs creates DL_PATH and any missing parents on first use.
                if (!new File(DownloadService.DL_PATH).exists()) {
                    new File(DownloadService.DL_PATH).mkdirs();
                }
                // Bytes go to the .tmp name, so a partly written file never sits under the final
                // name that the exists() check above relies on.
                fOut = new FileOutputStream(DownloadService.DL_PATH + fileName + ".tmp");
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = input.read(buf)) != -1) {
                    fOut.write(buf, 0, len);
                }
            }
        } catch (Exception e) {
            // Any failure deletes the partial temp file, so the finally block finds none and the
            // call reports false.
            tmpFile = new File(DownloadService.DL_PATH + fileName + ".tmp");
            LogUtil.d("tmpFile:" + tmpFile);
            if (tmpFile.exists()) {
                LogUtil.d("delete-tmpFile:" + tmpFile);
                tmpFile.delete();
            }
        } finally {
            try {
                if (input != null) {
                    input.close();
                    input = null;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                if (fOut != null) {
                    fOut.close();
                    fOut = null;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // This runs on every path. After a completed download the temp file exists and is
            // verified here.
            tmpFile = new File(DownloadService.DL_PATH + fileName + ".tmp");
            if (tmpFile.exists()) {
                try {
                    LogUtil.d(MD5Util.getFileMD5String(tmpFile.getPath()));
                    // The MD5 check runs only when vMD5 is non-empty. With no expected hash the
                    // temp file is accepted as is. A mismatch, or an error while hashing, deletes
                    // it.
                    if (null != vMD5 && !vMD5.isEmpty() && !vMD5.equals(MD5Util.getFileMD5String(tmpFile.getPath()))) {
                        tmpFile.delete();
                        flag = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tmpFile.delete();
                    flag = false;
                }
                if (tmpFile.exists()) {
                    // flag becomes the result of the rename, so success needs both a passing hash
                    // and a successful move to the final name.
                    flag = tmpFile.renameTo(new File(DownloadService.DL_PATH + fileName));
                    LogUtil.d("视频缓存是否成功1:" + flag + " path :" + tmpFile.getAbsolutePath());
                }
            } else {
                flag = false;
            }
        }
        // an already cached file counts as success without a media scan
        if (alreadyCached) {
            return true;
        }
        LogUtil.d("视频缓存是否成功2-flag:" + flag);
        // The scan broadcast is sent even when flag is false, for the final path whether or not
        // that file exists.
        String path = new File(DownloadService.DL_PATH + fileName).getAbsolutePath();
        scanIntentData(context, path);
        return flag;
    }

    /**
     * Canonicalises both paths, which resolves ".." and links, then checks containment. The
     * separator is appended so a sibling directory fails: for base "/d/dl" and target "/d/dl2/x",
     * "/d/dl2/x" does not start with "/d/dl/". An IOException counts as outside.
     */
    private static boolean isInsideDownloadPath(String name) {
        try {
            File base = new File(DownloadService.DL_PATH).getCanonicalFile();
            File target = new File(DownloadService.DL_PATH + name).getCanonicalFile();
            String basePath = base.getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Asks the media scanner to index the file at path. Failures are logged, not thrown.
     */
    private static void scanIntentData(Context context, String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }
}
