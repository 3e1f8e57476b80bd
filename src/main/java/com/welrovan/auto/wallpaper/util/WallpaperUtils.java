package com.welrovan.auto.wallpaper.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.io.IOException;

public final class WallpaperUtils {
    private WallpaperUtils() {
    }

    /** Crops the bitmap to crop (all of it when null), then scales it to fill size, centred. */
    public static Bitmap scaleBitmap(Bitmap bitmap, PointF size, Rect crop) {
        Rect from = crop != null ? crop : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float scale = Math.max(size.x / from.width(), size.y / from.height());
        int width = Math.round(size.x / scale);
        int height = Math.round(size.y / scale);
        Bitmap cropped = Bitmap.createBitmap(bitmap, from.left + (from.width() - width) / 2,
                from.top + (from.height() - height) / 2, width, height);
        return Bitmap.createScaledBitmap(cropped, (int) size.x, (int) size.y, true);
    }

    /** Tells the system the wallpaper size a launcher with scrolling pages wants. */
    public static void prepareWallpaper(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WallpaperManager.getInstance(context).suggestDesiredDimensions(metrics.widthPixels * 2, metrics.heightPixels);
    }

    /** Sets the bitmap, scaled to size, as the wallpaper of the home (1) or lock (2) screen. */
    public static void setWallpaper(Context context, Bitmap bitmap, PointF size, int which) throws IOException {
        if (bitmap.getWidth() != (int) size.x || bitmap.getHeight() != (int) size.y) {
            bitmap = scaleBitmap(bitmap, size, null);
        }
        WallpaperManager.getInstance(context).setBitmap(bitmap, null, true,
                which == 2 ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_SYSTEM);
    }
}
