package at.lorvavik.medialib.imagecache.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images in memory (least recently used first out) and on disk, one file per key.
 */
public class ImageCache {

	/**
	 * The ImageCache constructor reads these values once; later changes do not affect a cache
	 * already built.
	 */
	public static class ImageCacheParams {
		public File diskCacheDir;
		/** size of the memory cache in kilobytes */
		public int memCacheSize = 1024 * 5;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/**
		 * Sizes the memory cache as a share (0.05 to 0.8) of the memory the app may use.
		 */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.05f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8");
			}
			// In kilobytes, like memCacheSize. For example, 0.1 of a 64 MB heap gives
			// Math.round(0.1 * 67108864 / 1024) = 6554.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private final LruCache<String, Bitmap> memoryCache;
	private final File diskCacheDir;

	public ImageCache(ImageCacheParams params) {
		diskCacheDir = params.diskCacheDir;
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Weighs each bitmap in kilobytes to match the cache size, with a minimum of 1. A
				// 100x100 ARGB_8888 bitmap is 40000 bytes, which counts as 39.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		File file = getFile(key);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * Keeps the decoded bitmap in memory and its encoded bytes on disk.
	 */
	public void addBitmapToCache(String key, Bitmap bitmap, byte[] data) {
		memoryCache.put(key, bitmap);
		if (data != null) {
			// The folder may not exist yet, or may have been removed since the last write.
			diskCacheDir.mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(getFile(key));
				out.write(data);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	public void clearDiskCache() {
		// listFiles gives null when the folder does not exist.
		File[] files = diskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private File getFile(String key) {
		// The file name is the key's hashCode in hex. Two keys with the same hash share one file,
		// and the later write replaces the earlier one.
		return new File(diskCacheDir, Integer.toHexString(key.hashCode()));
	}
}
