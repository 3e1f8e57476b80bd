package com.welrovan.theme.store.util;

import android.os.Environment;

import java.io.File;

/** Where the theme store keeps its files. */
public final class StorePaths {
    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "ThemeStore" + File.separator;

    private StorePaths() {
    }
}
