package com.elvera.com.utils.volley;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's ImageLoader on the app's queue, with a small in-memory cache.
 */
public class MyImageLoader {
    private static ImageLoader sImageLoader;
    private static RequestQueue sQueue;

    /**
     * Made again when VolleyHelper has a new queue.
     */
    public static ImageLoader getInstance() {
        RequestQueue queue = VolleyHelper.getRequestQueue();
        // The queue is compared by identity. A re-init in VolleyHelper makes a new loader, and the
        // old loader with its cached images is dropped.
        if (sImageLoader == null || sQueue != queue) {
            sQueue = queue;
            sImageLoader = new ImageLoader(queue, new BitmapCache());
        }
        return sImageLoader;
    }

    /**
     * Shows defaultImageResId while loading and errorImageResId when the image can't be had.
     */
    public static ImageLoader.ImageListener getImageListener(ImageView view, int defaultImageResId, int errorImageResId) {
        return ImageLoader.getImageListener(view, defaultImageResId, errorImageResId);
    }

    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        BitmapCache() {
            // The limit is in bytes because sizeOf counts bitmap bytes: 4 * 1024 * 1024 = 4194304.
            super(4 * 1024 * 1024);
        }

        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            // For example, a 100x100 ARGB_8888 bitmap counts 40000. A bitmap larger than the whole
            // limit is evicted right after being put.
            return bitmap.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
