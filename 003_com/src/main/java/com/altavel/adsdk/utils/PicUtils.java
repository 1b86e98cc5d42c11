/*
 * Loads drawables from the app's assets, converts between drawables, bitmaps and PNG bytes, and
 * builds the sound dot in code.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Images: the SDK's assets by name, bitmaps to and from bytes.
 */
public class PicUtils {

	/**
	 * The asset of that name, null if it is missing.
	 */
	public static Drawable loadImageFromAsserts(Context context, String name) {
		// Any Throwable, such as a missing asset or an OutOfMemoryError while decoding, ends in
		// null. The stream is closed in finally in every case.
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
		} catch (Throwable t) {
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The close image of that style: "uniplayad_close.png" for 0, "uniplayad_close_<id>.png"
	 * otherwise; null when there is none, and the caller draws its own.
	 */
	public static Drawable loadImageFromAsserts(Context context, int id) {
		// For id 3 the asset name is uniplayad_close_3.png.
		return loadImageFromAsserts(context, id == 0 ? "uniplayad_close.png" : "uniplayad_close_" + id + ".png");
	}

	public static Bitmap getBytes2Bitmap(byte[] b) {
		// Null or empty input returns null without trying to decode.
		if (b == null || b.length == 0)
			return null;
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	public static Bitmap drawableToBitamp(Drawable drawable) {
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables with no intrinsic size report -1, like the GradientDrawable from
		// getNvSoundIcon. max(1, …) turns that into a 1x1 bitmap, because createBitmap rejects
		// sizes below 1.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 is ignored; the bytes decode back with
		// getBytes2Bitmap.
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The feed player's sound button: a grey dot when muted, a green one when sound is on.
	 */
	public static Drawable getNvSoundIcon(boolean mute) {
		// A new drawable is built on each call. It has no intrinsic size, so it fills whatever
		// bounds its view gives it.
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(mute ? Color.GRAY : Color.rgb(0x2e, 0x7d, 0x32));
		return d;
	}
}
