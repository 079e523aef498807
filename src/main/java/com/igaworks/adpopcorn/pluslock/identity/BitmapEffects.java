/*
 * Turns a downloaded bitmap into a blurred copy in three steps: it shrinks the image, averages
 * each pixel over a square window, then scales the result to the size asked for. Working on the
 * shrunken copy keeps the window loops cheap, because a large radius shrinks with the image. When
 * asked to keep the result, the method also writes it as PNG over the image cache's file for that
 * URL.
 */
package com.igaworks.adpopcorn.pluslock.identity;

import android.content.Context;
import android.graphics.Bitmap;

import com.igaworks.adpopcorn.pluslock.cache.ImageCache;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Effects on downloaded images.
 */
public class BitmapEffects {
	public static final int EFFECT_BLUR = 0;

	/**
	 * Blurs bitmap: shrunk by downscale, box-blurred with radius, then drawn at scaleX / scaleY of
	 * its size. With keep, the result replaces url's cached file, so the image is kept blurred.
	 * Returns the result, or null for a null bitmap or another effect.
	 */
	public static Bitmap apply(Context context, Bitmap bitmap, int effect, float radius, int downscale,
			double scaleX, double scaleY, String url, boolean keep) {
		if (bitmap == null || effect != EFFECT_BLUR) {
			return null;
		}
		// A downscale below 1 counts as 1, and each side stays at least 1 px; a 400×300 bitmap
		// with downscale 4 becomes 100×75.
		int w = Math.max(1, bitmap.getWidth() / Math.max(1, downscale));
		int h = Math.max(1, bitmap.getHeight() / Math.max(1, downscale));
		// The copy is mutable ARGB_8888, so setPixels below can write into it and every pixel
		// unpacks the same way.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		// The radius shrinks with the image: radius 20 with downscale 4 gives r = 5, and r is
		// never below 1.
		int r = Math.max(1, (int) (radius / Math.max(1, downscale)));
		int[] blurred = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				long a = 0, red = 0, green = 0, blue = 0;
				int n = 0;
				// The window is (2r+1)² pixels, 121 for r = 5; offsets past an edge are clamped,
				// so border pixels are counted repeatedly instead of being skipped.
				for (int dy = -r; dy <= r; dy++) {
					for (int dx = -r; dx <= r; dx++) {
						int px = Math.min(w - 1, Math.max(0, x + dx));
						int py = Math.min(h - 1, Math.max(0, y + dy));
						int c = pixels[py * w + px];
						// The unsigned shift keeps alpha in 0..255; a signed shift would make
						// opaque pixels negative.
						a += c >>> 24;
						red += (c >> 16) & 0xff;
						green += (c >> 8) & 0xff;
						blue += c & 0xff;
						n++;
					}
				}
				// Each channel is the plain mean of the window, truncated, and is packed back into
				// ARGB order.
				blurred[y * w + x] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (green / n) << 8 | (int) (blue / n);
			}
		}
		small.setPixels(blurred, 0, w, 0, 0, w, h);
		// The final size comes from the original bitmap, not the shrunken one, so scaleX 1.0
		// restores the input width.
		Bitmap result = Bitmap.createScaledBitmap(small, Math.max(1, (int) (bitmap.getWidth() * scaleX)),
				Math.max(1, (int) (bitmap.getHeight() * scaleY)), true);
		// Keeping needs both keep and a URL; without them nothing is written to disk.
		File file = keep && url != null ? ImageCache.cacheFile(url) : null;
		if (file != null) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				result.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e) {
				DebugLog.log(context, "PlusLockBitmapEffects", "keep failed : " + e, 1);
			}
		}
		return result;
	}
}
