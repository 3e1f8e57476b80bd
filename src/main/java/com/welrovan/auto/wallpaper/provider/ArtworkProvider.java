/*
 * Stores each new artwork in one private file that is overwritten every time, applies it as the
 * wallpaper, and serves that file read-only for whatever URI is opened. Sources call setArtwork
 * from their worker threads, and openFile returns whichever file is current.
 */
package com.welrovan.auto.wallpaper.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;

import com.welrovan.auto.wallpaper.event.WallpaperSetSucEvent;
import com.welrovan.auto.wallpaper.util.WallpaperUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;

/** Serves the current artwork's image at MuzeiContract.Artwork.CONTENT_URI. */
public class ArtworkProvider extends ContentProvider {
    /** The file that holds the current artwork. */
    public static File getArtworkFile(Context context) {
        // Uses a fixed name in the app's files directory, so only the latest artwork is kept.
        return new File(context.getFilesDir(), "current_artwork");
    }

    /**
     * Keeps the image as the current artwork, sets it as the home screen wallpaper and posts
     * WallpaperSetSucEvent.
     */
    public static void setArtwork(Context context, InputStream in) throws IOException {
        File file = getArtworkFile(context);
        OutputStream out = new FileOutputStream(file);
        try {
            // Copies in 8 KB chunks until read returns -1; the finally block closes the output
            // before the input, so the file is written out before it is decoded below.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
            in.close();
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WallpaperUtils.setWallpaper(context, BitmapFactory.decodeFile(file.getPath()),
                new PointF(metrics.widthPixels * 2, metrics.heightPixels), 1);
        // Posted after the copy and the wallpaper call; an IOException during the copy means it is
        // never posted.
        EventBus.getDefault().post(new WallpaperSetSucEvent());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // uri and mode are ignored. Before any artwork has been saved, the file does not exist and
        // this throws FileNotFoundException.
        return ParcelFileDescriptor.open(getArtworkFile(getContext()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The provider serves only the file: queries return null and writes change nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
