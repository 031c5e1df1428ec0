package at.lorvavik.medialib.imagecache.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import at.lorvavik.dialog.util.MyAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from their URL off the UI thread into image views, through an {@link ImageCache}.
 */
public class ImageFetcher {
	private int loadingImage = 0;
	private ImageCache imageCache;
	/** the URL each view waits for, so a recycled view never shows an older image */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	/**
	 * The cache itself, named by its params, comes with addImageCache.
	 */
	public ImageFetcher(Context context, String cacheName) {
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	/**
	 * The cache lives as long as this fetcher, which ImageFetcherUtil keeps for the whole process,
	 * so it needs no fragment of the given manager to outlive the activity.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
		imageCache = new ImageCache(params);
	}

	public void loadImage(String url, ImageView imageView) {
		// Only the memory cache is read on the UI thread; the disk and the network are left to
		// LoadTask.
		Bitmap bitmap = (imageCache == null || url == null) ? null : imageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			// Removing the pending URL keeps an older task that is still running from replacing
			// this image.
			pending.remove(imageView);
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(loadingImage);
			// A null or empty URL leaves the loading image in place and starts no task.
			if (url != null && url.length() > 0) {
				// Stored before the task starts, so onPostExecute compares against the newest URL
				// for this view.
				pending.put(imageView, url);
				new LoadTask(imageView).executeSafe(url);
			}
		}
	}

	public void clearMemoryCache() {
		if (imageCache != null) {
			imageCache.clearMemoryCache();
		}
	}

	public void clearCache() {
		if (imageCache != null) {
			imageCache.clearDiskCache();
		}
	}

	public void clearAllCache() {
		clearMemoryCache();
		clearCache();
	}

	private class LoadTask extends MyAsyncTask<String, Void, Bitmap> {
		private final ImageView imageView;
		private String url;

		LoadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Kept in a field for onPostExecute, which receives only the bitmap.
			url = params[0];
			Bitmap bitmap = imageCache == null ? null : imageCache.getBitmapFromDiskCache(url);
			if (bitmap == null) {
				try {
					InputStream in = new URL(url).openStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					// read returns -1 at the end of the stream; a read of 0 bytes simply loops
					// again.
					for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
						out.write(buffer, 0, n);
					}
					in.close();
					byte[] data = out.toByteArray();
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Only bytes that decode are cached. Otherwise null is returned, and the view
					// keeps its loading image.
					if (bitmap != null && imageCache != null) {
						imageCache.addBitmapToCache(url, bitmap, data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The bitmap came from disk, so only the memory cache is filled; null data keeps
				// the file from being written again.
				imageCache.addBitmapToCache(url, bitmap, null);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Applies the bitmap only while the view still waits for this URL. A view rebound to
			// another URL in the meantime ignores the result.
			if (bitmap != null && url.equals(pending.get(imageView))) {
				pending.remove(imageView);
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
