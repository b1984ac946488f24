/*
 * Loads remote images into views without blocking the UI thread. DisplayImage records which URL
 * each view now wants, serves a memory hit at once, and otherwise queues a PhotoLoader on the
 * pool. The worker reads or downloads the file through getBitmap, caches the bitmap, then posts it
 * to the main looper. The view-to-URL map is checked before the download and again before the
 * image is set, so late results for recycled views are dropped.
 */
package com.talmetia.books.ModelClass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.talmetia.books.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a remote image in an ImageView. The view gets the loading placeholder at once; the image
 * is fetched on a worker thread, kept in a memory cache and a file cache under the app's cache
 * folder, and set on the main thread if the view still waits for that URL.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * The URL each view waits for, so a view reused for another URL does not get a stale image.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private File cacheDir;
    /**
     * At most three downloads run at once; further requests wait in the executor's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main looper, so view updates posted from worker threads run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "ImageLoader");
        cacheDir.mkdirs();
    }

    public void DisplayImage(String url, ImageView imageView) {
        // Recorded before the cache lookup, so a PhotoLoader still pending for this view sees the
        // new URL and discards its own result.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.loading);
            executorService.submit(new PhotoLoader(url, imageView));
        }
    }

    /**
     * Returns the image from the file cache, downloading it there first if needed. Null when it
     * cannot be had; the placeholder then stays.
     */
    private Bitmap getBitmap(String url) {
        // A file that exists but does not decode, such as one cut short, is downloaded again and
        // overwritten.
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        if (file.exists()) {
            Bitmap cached = BitmapFactory.decodeFile(file.getPath());
            if (cached != null) {
                return cached;
            }
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            Utils.CopyStream(is, os);
            os.close();
            is.close();
            conn.disconnect();
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            Log.e(TAG, "@@@@@ image not loaded: " + url + " " + e);
            // Deleting the partial file keeps a failed download from being read as a cache hit on
            // the next request.
            file.delete();
            return null;
        }
    }

    private boolean imageViewReused(String url, ImageView imageView) {
        String tag = imageViews.get(imageView);
        // A view with no entry also counts as reused, so a loader whose view has left the weak map
        // stops.
        return tag == null || !tag.equals(url);
    }

    class PhotoLoader implements Runnable {
        String url;
        ImageView imageView;

        PhotoLoader(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            // Checked before downloading, so a view already rebound to another URL costs no
            // network work.
            if (imageViewReused(url, imageView)) {
                return;
            }
            final Bitmap bitmap = getBitmap(url);
            if (bitmap == null) {
                return;
            }
            // The bitmap is cached even if the view has moved on, so a later request for this URL
            // is served from memory.
            memoryCache.put(url, bitmap);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because the view may have been rebound
                    // while the download ran.
                    if (!imageViewReused(url, imageView)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
}
