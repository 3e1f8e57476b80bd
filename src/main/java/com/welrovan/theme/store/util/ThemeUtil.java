package com.welrovan.theme.store.util;

import android.content.Context;
import android.widget.Toast;

import com.welrovan.theme.FavoriteStore;

public final class ThemeUtil {
    private ThemeUtil() {
    }

    /** Applies the theme: it becomes the launcher's current theme package. */
    public static void openTheme(Context context, String packageName) {
        FavoriteStore.setThemePackage(context, packageName);
        Toast.makeText(context, FavoriteStore.getThemeName(context), Toast.LENGTH_SHORT).show();
    }
}
