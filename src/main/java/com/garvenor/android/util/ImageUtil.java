package com.garvenor.android.util;

import android.graphics.Bitmap;

public class ImageUtil {

    /** The bitmap scaled, with filtering, to width x height. */
    public static Bitmap scaleImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
