/*
 * Closes a Closeable and swallows any IOException it throws, so callers can close in a finally
 * block without a try of their own.
 */
package com.welrovan.theme.store.util;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtil {
    private IOUtil() {
    }

    /** Closes quietly. */
    public static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
