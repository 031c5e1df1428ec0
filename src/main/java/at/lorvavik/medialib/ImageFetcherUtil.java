/*
 * A static registry of ImageFetcher instances keyed by cache name; each one is created on the
 * first request and then reused. getImageFetcher builds a fetcher with its own image cache, a
 * memory cache size percent of 0.25 and a loading image, and attaches the cache through the
 * activity's support fragment manager. The loadImage helpers find the fetcher through the
 * ImageView's context and hand it the load. The cache methods walk every registered fetcher.
 * Because the map is static, its entries last as long as the class stays loaded.
 */
package at.lorvavik.medialib;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import at.lorvavik.medialib.imagecache.util.ImageCache;
import at.lorvavik.medialib.imagecache.util.ImageFetcher;

import java.util.HashMap;
import java.util.Map;

public class ImageFetcherUtil {

    /**
     * Holds one fetcher per cache name. This class only adds entries and never removes them.
     */
    private static Map<String, ImageFetcher> map = new HashMap<String, ImageFetcher>();

    /**
     * Uses the "media" cache with a transparent loading image.
     */
    public static ImageFetcher getImageFetcher(Context context) {
        return getImageFetcher(context, "media", android.R.color.transparent);
    }

    public static ImageFetcher getImageFetcher(Context context, String cacheName, int empty) {
        ImageFetcher imageFetcher = map.get(cacheName);

        // When no entry exists and the context is null, the result is null, and the loadImage
        // methods skip it. The context must be a FragmentActivity, or the cast below throws
        // ClassCastException. The empty argument counts only on the first call for a name: after
        // ("media", transparent), a later ("media", someDrawable) call returns the fetcher that
        // still shows transparent.
        if (imageFetcher == null && context != null) {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, cacheName);
            cacheParams.setMemCacheSizePercent(0.25f);

            imageFetcher = new ImageFetcher(context, cacheName);
            imageFetcher.setLoadingImage(empty);
            imageFetcher.addImageCache(((FragmentActivity) context).getSupportFragmentManager(),
                    cacheParams);

            map.put(cacheName, imageFetcher);
        }

        return imageFetcher;
    }

    public static void loadImage(String data, ImageView imageView) {
        final ImageFetcher imageFetcher = getImageFetcher(imageView.getContext());

        if (imageFetcher != null) {
            imageFetcher.loadImage(data, imageView);
        }
    }

    public static void loadImage(String data, ImageView imageView, String cacheName, int empty) {
        final ImageFetcher imageFetcher = getImageFetcher(imageView.getContext(), cacheName, empty);

        if (imageFetcher != null) {
            imageFetcher.loadImage(data, imageView);
        }
    }


    /**
     * Clears the memory cache of every registered fetcher, whatever the context given.
     */
    public static void deleteCache(Context context) {
        for (ImageFetcher imageFetcher : map.values()) {
            if (imageFetcher != null) {
                imageFetcher.clearMemoryCache();
            }
        }
    }

    /**
     * Like the one-argument form, this acts on every registered fetcher; cacheName and empty do
     * not pick one.
     */
    public static void deleteCache(Context context, String cacheName, int empty) {
        for (ImageFetcher imageFetcher : map.values()) {
            if (imageFetcher != null) {
                imageFetcher.clearMemoryCache();
            }
        }
    }

    public static void clearCache(Context context) {
        for (ImageFetcher imageFetcher : map.values()) {
            if (imageFetcher != null) {
                imageFetcher.clearCache();
            }
        }
    }

    public static void clearCache(Context context, String cacheName, int empty) {
        for (ImageFetcher imageFetcher : map.values()) {
            if (imageFetcher != null) {
                imageFetcher.clearCache();
            }
        }
    }

    public static void clearAllCache(Context context) {
        for (ImageFetcher imageFetcher : map.values()) {
            if (imageFetcher != null) {
                imageFetcher.clearAllCache();
            }
        }
    }

}
