/*
 * Stand-in for the maker's shared library (com.raldenex.chronocloudprojectlibs), which no registry
 * serves: the members the app calls, written from its callers.
 */
package com.raldenex.chronocloudprojectlibs.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the default image, fetches the picture at the URL off the main thread and hands it (or
 * null when there is none) to the callback on the main thread.
 */
public class ImagesLoader {

    private static final ImagesLoader INSTANCE = new ImagesLoader();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static ImagesLoader getInstance() {
        return INSTANCE;
    }

    public void loadImages(ImageView view, final String url, int defaultResId,
                           final ImageLoader.ImageCallback callback) {
        view.setImageResource(defaultResId);
        if (url == null || url.trim().length() == 0) {
            callback.callbackBitmap(null);
            return;
        }
        Thread t = new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(NetworkRequests.resolve(url)).openStream()) {
                byte[] bytes = NetworkRequests.readAll(in);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            mHandler.post(() -> callback.callbackBitmap(result));
        }, "ImagesLoader");
        t.setDaemon(true);
        t.start();
    }
}
