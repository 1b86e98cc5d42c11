/*
 * Serves generated PNGs from the local server and loads them through the AsyncImageLoader
 * singleton and a directly built LoaderImpl. Together the tests cover the network path, the memory
 * cache, the fallback to the cached file and sampled decoding from a stream.
 */
package com.altavel.adsdk.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.altavel.adsdk.AdServerHost;
import com.altavel.adsdk.DownloadService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AsyncImageLoaderTest extends AdServerHost {

    @Test
    public void downloadsCachesAndDecodesAnImageTallerThanTwiceItsWidth() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 100x300 image, three times as tall as it is wide, built with desktop ImageIO since
        // only its PNG bytes are needed.
        ImageIO.write(new BufferedImage(100, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        server.putFile("/files/tall.png", png.toByteArray());
        String url = server.base() + "/files/tall.png";
        List<Bitmap> loaded = new CopyOnWriteArrayList<>();

        AsyncImageLoader loader = AsyncImageLoader.getInstance().init(RuntimeEnvironment.getApplication()).setCache2File(true);
        loader.downloadImage(url, (bitmap, imageUrl) -> loaded.add(bitmap));
        // The download is asynchronous, so the test polls until the callback has delivered a
        // bitmap.
        waitFor(() -> !loaded.isEmpty());

        assertEquals(1, loaded.size());
        assertNotNull(loaded.get(0));
        assertTrue(loaded.get(0).getHeight() > loaded.get(0).getWidth());
        // After delivery the bitmap is also kept in the memory cache under its url.
        assertNotNull(loader.getBitmapFromMemory(url));
    }

    @Test
    public void anImageDroppedFromMemoryIsReadFromItsFileAndAStreamDecodesSampled() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        server.putFile("/files/wide.png", png.toByteArray());
        String url = server.base() + "/files/wide.png";
        Map<String, SoftReference<Bitmap>> memory = new HashMap<>();
        // The memory map is passed in, so the test can reach and clear the cached reference
        // afterwards.
        LoaderImpl impl = new LoaderImpl(memory, new HashMap<>());
        impl.setCachedDir(DownloadService.DL_PATH);
        impl.setCache2File(true);
        assertNotNull(impl.getBitmapFromUrl(url, true, 400, 400));

        memory.get(url).clear(); // as the garbage collector does
        // With the reference emptied and file caching on, the bitmap must come from the file
        // written under DL_PATH.
        assertNotNull(impl.getBitmapFromMemory(url, 400, 400));
        try (FileInputStream file = impl.getFileInputStream(url)) {
            // A 400x200 image decoded for 100x50 comes out 100 wide, a quarter of its width.
            Bitmap sampled = impl.decodeSampledBitmapFromResource(file, 100, 50);
            assertEquals(100, sampled.getWidth());
        }
    }
}
