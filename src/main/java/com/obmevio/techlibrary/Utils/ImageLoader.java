package com.obmevio.techlibrary.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from URLs off the main thread and sets them on the main thread. The downloaded
 * files are kept in the "images" folder of the app's cache.
 */
public class ImageLoader {

    /**
     * The last URL asked for each view, so a slow older load does not replace a newer image.
     */
    private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        views.put(imageView, url);
        FeedDataService.runInBackground(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                if (bitmap == null)
                    return;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(views.get(imageView)))
                            imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * The bitmap from the file cache, downloading it there first when missing; null on failure.
     */
    private Bitmap getBitmap(String url) {
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        try {
            if (!file.exists()) {
                try (InputStream is = FeedDataService.connect(url).getInputStream();
                        OutputStream os = new FileOutputStream(file)) {
                    Utils.CopyStream(is, os);
                }
            }
        } catch (Exception e) {
            Utils.log("Image not loaded: " + url);
            file.delete();
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // An unreadable file is dropped so the next request downloads it again.
        if (bitmap == null)
            file.delete();
        return bitmap;
    }
}
