package com.altavel.adsdk.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.altavel.adsdk.AdServerHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AsyncImageLoaderTest extends AdServerHost {

    @Test
    public void downloadsCachesAndDecodesAnImageTallerThanTwiceItsWidth() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(100, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        server.putFile("/files/tall.png", png.toByteArray());
        String url = server.base() + "/files/tall.png";
        List<Bitmap> loaded = new CopyOnWriteArrayList<>();

        AsyncImageLoader loader = AsyncImageLoader.getInstance().init(RuntimeEnvironment.getApplication()).setCache2File(true);
        loader.downloadImage(url, (bitmap, imageUrl) -> loaded.add(bitmap));
        waitFor(() -> !loaded.isEmpty());

        assertEquals(1, loaded.size());
        assertNotNull(loaded.get(0));
        assertTrue(loaded.get(0).getHeight() > loaded.get(0).getWidth());
        assertNotNull(loader.getBitmapFromMemory(url));
    }
}
