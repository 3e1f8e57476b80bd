/*
 * Holds the provider authority. The artwork content URI is that authority plus the path /artwork,
 * and clients open it to read the image.
 */
package com.welrovan.auto.wallpaper.api;

import android.net.Uri;

/** Where the current artwork is served. */
public final class MuzeiContract {
    public static final String AUTHORITY = "com.welrovan.auto.wallpaper";

    private MuzeiContract() {
    }

    public static final class Artwork {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/artwork");

        private Artwork() {
        }
    }
}
