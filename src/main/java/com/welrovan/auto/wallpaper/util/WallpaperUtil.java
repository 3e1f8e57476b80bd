package com.welrovan.auto.wallpaper.util;

import android.os.Build;

public final class WallpaperUtil {
    private WallpaperUtil() {
    }

    /** A separate lock screen wallpaper can be set from API 24. */
    public static boolean isLockscreenWallpaperSupported() {
        return Build.VERSION.SDK_INT >= 24;
    }
}
