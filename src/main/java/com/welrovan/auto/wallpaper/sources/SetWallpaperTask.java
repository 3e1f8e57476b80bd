/*
 * Applies the current artwork as the wallpaper for the lockscreen check box. onPreExecute runs on
 * the UI thread, decodes the artwork from the artwork content URI into bitmap, and may dismiss the
 * fragment's progress dialog. doInBackground then scales that bitmap to twice the screen width by
 * the screen height and passes it to WallpaperUtils, using the target codes chosen by
 * wallpaperTarget. A failure yields false, and an exception other than running out of memory also
 * posts message 1001 to the fragment's uiHandler.
 */
package com.welrovan.auto.wallpaper.sources;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welrovan.auto.wallpaper.api.MuzeiContract;
import com.welrovan.auto.wallpaper.util.WallpaperUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;

class SetWallpaperTask extends AsyncTask<Object, Object, Object> {
    final ChooseSourceFragment fragment;
    public Context context;
    Bitmap bitmap;
    /**
     * A value of 3 sets targets 1 and 2, a value of 2 sets only target 2, and any other value sets
     * nothing; the constructor chooses 2.
     */
    public int wallpaperTarget;

    public SetWallpaperTask(ChooseSourceFragment fragment, Context context) {
        this.bitmap = null;
        this.fragment = fragment;
        this.context = context;
        this.wallpaperTarget = 2;
    }

    private Boolean applyWallpaper() {
        try {
            DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            if (Build.VERSION.SDK_INT >= 19) {
                DisplayMetrics realMetrics = new DisplayMetrics();
                ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(realMetrics);
                // The larger of the usable and real display heights is used. For example, heights
                // of 2200 and 2340 give 2340.
                if(height < realMetrics.heightPixels) {
                    height = realMetrics.heightPixels;
                }
            }
            // For example, a 1080 x 2340 screen gives a target size of 2160 x 2340.
            PointF screenSize = new PointF(width * 2, height);
            Bitmap scaled = WallpaperUtils.scaleBitmap(this.bitmap, screenSize, null);
            WallpaperUtils.prepareWallpaper(this.context);
            if(this.wallpaperTarget == 3) {
                WallpaperUtils.setWallpaper(this.context, scaled, screenSize, 1);
                WallpaperUtils.setWallpaper(this.context, scaled, screenSize, 2);
            } else {
                if(this.wallpaperTarget == 2) {
                    WallpaperUtils.setWallpaper(this.context, scaled, screenSize, 2);
                }
            }
            return true;
        } catch(OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            if(fragment.uiHandler != null) fragment.uiHandler.sendEmptyMessage(1001);
        }
        return false;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.applyWallpaper();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is null only if doInBackground returned null, which applyWallpaper never
        // does.
        Boolean b = (result != null) ? ((Boolean) result) : null;
        super.onPostExecute(b);
        if(b != null && b) {
            Intent intent = new Intent();
            intent.putExtra("order", "finish");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            ContentResolver contentResolver = context.getContentResolver();
            try (InputStream openInputStream = contentResolver.openInputStream(MuzeiContract.Artwork.CONTENT_URI)) {
                this.bitmap = BitmapFactory.decodeStream(new BufferedInputStream(openInputStream));
            }
        } catch(Exception e) {
            e.printStackTrace();
            // When decoding fails, bitmap stays null and the dialog check below is skipped.
            return;
        }
        // The dialog is dismissed here only when the activity is gone, finishing or destroyed;
        // otherwise the WallpaperSetSucEvent subscriber in the fragment dismisses it.
        if((fragment.activity == null || (fragment.activity != null && fragment.activity.isFinishing()) || (fragment.activity != null && fragment.activity.isDestroyed()))
                && fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
    }
}
