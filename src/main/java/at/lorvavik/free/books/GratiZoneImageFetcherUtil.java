package at.lorvavik.free.books;

import android.widget.ImageView;

import at.lorvavik.medialib.ImageFetcherUtil;

/**
 * Loads the product images through the app's own image cache.
 */
public class GratiZoneImageFetcherUtil {
	public static final String CACHE_NAME = "gratizone";

	public static void loadImage(String url, ImageView imageView) {
		// Every product image goes through the one cache named CACHE_NAME.
		ImageFetcherUtil.loadImage(url, imageView, CACHE_NAME, R.drawable.empty_cover);
	}
}
