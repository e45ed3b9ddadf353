/*
 * Stand-in: the maker's library hands pictures back through ImageLoader.ImageCallback, which no
 * released Volley has. Only that callback is here.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;

public class ImageLoader {

    public interface ImageCallback {
        void callbackBitmap(Bitmap bitmap);
    }
}
