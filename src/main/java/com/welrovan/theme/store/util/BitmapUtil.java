/*
 * Decodes an image in two passes. The first reads only its bounds, sampleSize then picks the
 * largest power of two that still keeps both sides at least the requested size, and the second
 * pass decodes at that sample. A null path or a zero resource id returns null.
 */
package com.welrovan.theme.store.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes images sampled down to about the size they are shown at; null when they can't be. */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    public static Bitmap decodeFile(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds only: no pixels are allocated, and just outWidth and outHeight are filled in.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeResource(Resources res, int id, int width, int height) {
        if (id == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, id, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        // For example, 1000x800 asked at 200x200: 500 and 400 pass, so the sample is 2; 250 and
        // 200 pass, so it is 4; then 125 < 200 stops the loop, giving 4. A width or height of 0 or
        // less keeps the sample at 1.
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }
}
