/*
 * Lazily builds one Volley ImageLoader that shares the global request queue and keeps decoded
 * bitmaps in an in-memory LRU cache keyed by the loader's cache key.
 */
package com.quatefen.memo.utilities;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class ImageLoaderUtility {
    private static ImageLoader imageLoader = null;

    /**
     * 使用全局请求队列和内存缓存的图片加载器
     */
    public static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
                    (int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
            imageLoader = new ImageLoader(RequestQueueUtitily.getInstance(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
