/*
 * Lazily builds one holder for a Volley request queue and an image loader, so every getInstance
 * caller gets the same queue whatever Context it passes. The loader fetches through that queue and
 * keeps decoded bitmaps in memory, keyed by the URL string it is given.
 */
package com.gartaza.mbjexpresscustomer;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, made from the application context, and an image loader on
 * it.
 */
public class AppSingleton {
    private static AppSingleton mAppSingletonInstance;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private AppSingleton(Context context) {
        // The application context keeps the queue from holding on to whichever Activity or Service
        // happened to call first.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries by default, so this keeps up to 20 bitmaps and drops the
            // least recently used one when a 21st arrives.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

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

    /**
     * Synchronized so that two threads can't each build a queue; the context is used only on the
     * first call.
     */
    public static synchronized AppSingleton getInstance(Context context) {
        if (mAppSingletonInstance == null) {
            mAppSingletonInstance = new AppSingleton(context);
        }
        return mAppSingletonInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        mRequestQueue.add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
