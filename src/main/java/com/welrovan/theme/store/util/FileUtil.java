/*
 * File helpers that accept a null path: it counts as no file and as a failed delete.
 */
package com.welrovan.theme.store.util;

import java.io.File;

public final class FileUtil {
    private FileUtil() {
    }

    public static boolean isFileExist(String path) {
        // isFile is false for directories, so a directory path does not count as existing.
        return path != null && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static long getFileSize(File file) {
        return file.length();
    }
}
