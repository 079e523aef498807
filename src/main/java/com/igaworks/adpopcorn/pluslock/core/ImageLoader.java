/*
 * Finds a bundled image by relative path in two sources, the app's assets and the class loader's
 * resources, in an order set by fromAssets, and optionally scales it. ImageKeys holds the paths
 * callers pass in.
 */
package com.igaworks.adpopcorn.pluslock.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Loads the images bundled with the SDK, files under igaworks/pluslock/res/ on the class path
 * (or in the app's assets).
 */
public class ImageLoader {

	/**
	 * Every path is relative, the form that both ClassLoader.getResourceAsStream and
	 * AssetManager.open take.
	 */
	public static class ImageKeys {
		public static final String LEFT_BUTTON = "igaworks/pluslock/res/left_button.png";
		public static final String WEB_BUTTON = "igaworks/pluslock/res/web_button.png";
		public static final String SIGN_BUTTON = "igaworks/pluslock/res/sign_button.png";
		public static final String DOWNLOAD_BUTTON = "igaworks/pluslock/res/download_button.png";
		public static final String LEFT_LABEL = "igaworks/pluslock/res/left_label.png";
		public static final String RIGHT_LABEL = "igaworks/pluslock/res/right_label.png";
		public static final String PANEL_BACKGROUND = "igaworks/pluslock/res/panel_background.png";
		public static final String NAVER_ICON = "igaworks/pluslock/res/naver_icon.png";
		public static final String DAUM_ICON = "igaworks/pluslock/res/daum_icon.png";
		public static final String GOOGLE_ICON = "igaworks/pluslock/res/google_icon.png";
		public static final String ARROW_ICON = "igaworks/pluslock/res/arrow_icon.png";
		public static final String SEARCH_ICON = "igaworks/pluslock/res/search_icon.png";
	}

	/**
	 * The image at path (a leading "/" is ignored), scaled to reqWidth x reqHeight when both are
	 * positive; null when there is no such image.
	 *
	 * @param fromAssets look in the app's assets first
	 */
	public static Bitmap loadBitmap(Context context, String path, int reqWidth, int reqHeight, boolean fromAssets) {
		if (path == null) {
			return null;
		}
		// A class loader path takes no leading slash, so one is stripped before either lookup.
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		Bitmap bitmap = null;
		// With fromAssets, assets are tried first and resources second; without it, resources
		// first and assets last. Either way both sources are tried before null is returned.
		if (fromAssets) {
			bitmap = fromAssets(context, path);
		}
		if (bitmap == null) {
			try {
				InputStream in = ImageLoader.class.getClassLoader().getResourceAsStream(path);
				if (in != null) {
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				}
			} catch (Exception e) {
				// Any read or decode failure leaves null, so the asset fallback below can still
				// run.
				bitmap = null;
			}
		}
		if (bitmap == null && !fromAssets) {
			bitmap = fromAssets(context, path);
		}
		// Scaled only when both sizes are positive. Aspect is not kept: 100x50 asked as 60x60
		// comes out stretched.
		if (bitmap != null && reqWidth > 0 && reqHeight > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
		}
		return bitmap;
	}

	/**
	 * Any failure, including a missing asset, gives null.
	 */
	private static Bitmap fromAssets(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
