/* Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: a small working replacement written from the app's calls. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs on a worker thread (HttpURLConnection + BitmapFactory) and shows them in
 * views on the main thread: an ImageView gets the bitmap as its image, any other view as its
 * background. Decoded bitmaps are kept in a memory cache shared by all instances (unless disabled).
 * Call display from the main thread.
 */
public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private static final LruCache<String, Bitmap> MEMORY_CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private final Context context;
    /** The URL each view is waiting for, so a recycled list view only gets its latest image. */
    private final Map<View, String> pending = new WeakHashMap<View, String>();
    private int loadingImage;
    private int loadFailedImage;
    private boolean memoryCacheEnabled = true;

    public BitmapUtils(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /** Drawable resource shown while an image loads. */
    public BitmapUtils configDefaultLoadingImage(int resId) {
        this.loadingImage = resId;
        return this;
    }

    /** Drawable resource shown when an image cannot be loaded. */
    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedImage = resId;
        return this;
    }

    /** Whether decoded bitmaps are read from and put into the memory cache (default true). */
    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        this.memoryCacheEnabled = enabled;
        return this;
    }

    public void display(final View view, final String url) {
        if (view == null) {
            return;
        }
        if (url == null || url.trim().isEmpty()) {
            pending.remove(view);
            show(view, null, loadFailedImage);
            return;
        }
        final boolean useCache = memoryCacheEnabled;
        Bitmap cached = useCache ? MEMORY_CACHE.get(url) : null;
        if (cached != null) {
            pending.remove(view);
            show(view, cached, 0);
            return;
        }
        pending.put(view, url);
        show(view, null, loadingImage);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int maxSide = Math.max(Math.max(dm.widthPixels, dm.heightPixels), 256);
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, maxSide);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && useCache) {
                            MEMORY_CACHE.put(url, bitmap);
                        }
                        if (!url.equals(pending.get(view))) {
                            return; // the view has since been given another URL
                        }
                        pending.remove(view);
                        show(view, bitmap, loadFailedImage);
                    }
                });
            }
        });
    }

    /** Shows the bitmap, or else the drawable resource (if any). */
    private void show(View view, Bitmap bitmap, int resId) {
        if (bitmap != null) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else {
                view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }
        } else if (resId != 0) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(resId);
            } else {
                view.setBackgroundResource(resId);
            }
        }
    }

    /** Downloads and decodes the image, scaled down so its larger side is about maxSide; null on failure. */
    private static Bitmap load(String url, int maxSide) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(HttpUtils.target(url.trim())).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            if (conn.getResponseCode() >= 300) {
                return null;
            }
            byte[] data = HttpUtils.readAll(conn.getInputStream());
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
