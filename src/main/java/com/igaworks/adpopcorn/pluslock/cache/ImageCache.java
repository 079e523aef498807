/*
 * Resolves an image url in three tiers: the shared LruCache, then a file named from the url's MD5
 * on external storage, then a DownloaderThread. It also gives PlusLockActivity the matching name
 * for video files. A download is tied to its ImageView through the view's tag. loadImage stores
 * the new downloader there and supplies a TaskProvider that reads it back, so a newer request, or
 * a later cache hit that clears the tag, leaves an older thread no longer the view's task.
 */
package com.igaworks.adpopcorn.pluslock.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Images by url: the memory cache, then the file DownloaderThread saved, then a download.
 */
public class ImageCache {
	/** Sized in bytes: an eighth of the memory the app may use. */
	public static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public interface DownloadCallback {
		void onBitmapLoaded(Bitmap bitmap, String url, boolean fileSaved);
	}

	public interface TaskProvider {
		DownloaderThread getDownloader();
	}

	/** Where DownloaderThread keeps the file of url: its upper-case MD5 under /igaw/cache. */
	public static File cacheFile(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
			// Signum 1 keeps the number positive, and %032X restores the leading zeros BigInteger
			// drops, always giving 32 upper-case hex digits.
			String name = String.format("%032X", new BigInteger(1, digest));
			return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/igaw/cache", name);
		} catch (Exception e) {
			return null;
		}
	}

	/** Where DownloaderThread's video mode keeps the file of url: the same name under /igaw/cache/video. */
	public static File videoFile(String url) {
		File file = cacheFile(url);
		// Same name one level down: /igaw/cache/NAME becomes /igaw/cache/video/NAME.
		return new File(file.getParentFile(), "video/" + file.getName());
	}

	/**
	 * Shows url's image in the view: from memory or the saved file at once, otherwise by a
	 * download that only this view's latest request may deliver.
	 */
	public static void loadImage(Context context, String url, final ImageView imageView, int reqWidth, int reqHeight) {
		Bitmap bitmap = bitmapCache.get(url);
		File file = cacheFile(url);
		if (bitmap == null && file != null && file.exists()) {
			// A file that fails to decode falls through to a fresh download.
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				bitmapCache.put(url, bitmap);
			}
		}
		if (bitmap != null) {
			// Clearing the tag means a download still running for this view is no longer returned
			// by its TaskProvider.
			imageView.setTag(null);
			imageView.setImageBitmap(bitmap);
			return;
		}
		DownloaderThread downloader = new DownloaderThread(context, url, imageView, reqWidth, reqHeight, false, false);
		// The tag is set before start, so the thread finds itself as the view's current task from
		// the beginning.
		imageView.setTag(downloader);
		downloader.setTaskFinder(new TaskProvider() {
			@Override
			public DownloaderThread getDownloader() {
				Object tag = imageView.getTag();
				return tag instanceof DownloaderThread ? (DownloaderThread) tag : null;
			}
		});
		downloader.start();
	}
}
