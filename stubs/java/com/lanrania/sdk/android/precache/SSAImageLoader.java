// Stand-in for the ad network SDK's SSAImageLoader, which the app carries only in part; written from this
// app's callers. It holds one Volley ImageLoader over the ISRequestQueue queue with an in-memory LruCache.
package com.lanrania.sdk.android.precache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.lanrania.sdk.data.ISRequestQueue;

import java.util.ArrayList;
import java.util.List;

public final class SSAImageLoader {
    private static ImageLoader imageLoader;
    private static RequestQueue queue;
    private static LruCache<String, Bitmap> cache;

    private SSAImageLoader() {
    }

    public static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            cache = new LruCache<String, Bitmap>(maxKb) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getByteCount() / 1024);
                }
            };
            queue = ISRequestQueue.getInstance(context).getQueue();
            imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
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

    public static synchronized void removeCacheKey(String url) {
        if (cache == null || url == null || url.length() == 0) {
            return;
        }
        // Volley's ImageLoader keys are "#W<w>#H<h>#S<scale>" followed by the url.
        List<String> keys = new ArrayList<>(cache.snapshot().keySet());
        for (String key : keys) {
            if (key.endsWith(url)) {
                cache.remove(key);
            }
        }
    }

    public static synchronized void cancelAll() {
        if (queue == null) {
            return;
        }
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
