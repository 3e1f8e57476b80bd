/*
 * Opens one SQLite database with a sources table. When the database is first created, it seeds the
 * table with the featured art source, selected, and the photos source, which uses
 * GallerySettingsActivity as both its setup and its settings activity. getInstance shares one
 * helper per application context, and sourceDao hands out a single SourceDao that works through
 * that helper.
 */
package com.welrovan.auto.wallpaper.room;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrovan.auto.wallpaper.api.R;
import com.welrovan.auto.wallpaper.featuredart.FeaturedArtSource;
import com.welrovan.auto.wallpaper.gallery.GalleryArtSource;
import com.welrovan.auto.wallpaper.gallery.GallerySettingsActivity;

/** The wallpaper sources, in SQLite; it starts with the app's two sources, featured art selected. */
public class MuzeiDatabase extends SQLiteOpenHelper {
    static final String TABLE_SOURCES = "sources";
    private static MuzeiDatabase sInstance;
    private final Context context;
    private SourceDao sourceDao;

    private MuzeiDatabase(Context context) {
        super(context, "muzei.db", null, 1);
        this.context = context;
    }

    public static synchronized MuzeiDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The helper is rebuilt, and the old one closed, only when the application context differs
        // from the one it holds; otherwise each call returns the same object.
        if (sInstance == null || sInstance.context != app) {
            if (sInstance != null) {
                sInstance.close();
            }
            sInstance = new MuzeiDatabase(app);
        }
        return sInstance;
    }

    public synchronized SourceDao sourceDao() {
        // Created once per helper; the method is synchronized so that two threads can't each build
        // one.
        if (sourceDao == null) {
            sourceDao = new SourceDao(this);
        }
        return sourceDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // component_name is the primary key, so each source appears once; a second insert with the
        // same name fails, and db.insert returns -1.
        db.execSQL("CREATE TABLE " + TABLE_SOURCES + " (component_name TEXT PRIMARY KEY NOT NULL, "
                + "label TEXT, selected INTEGER NOT NULL DEFAULT 0, settings_activity TEXT, "
                + "setup_activity TEXT, target_sdk_version INTEGER NOT NULL DEFAULT 0)");
        // Both seeded rows record this app's own target SDK.
        int targetSdk = context.getApplicationInfo().targetSdkVersion;
        ComponentName gallerySettings = new ComponentName(context, GallerySettingsActivity.class);
        insert(db, new ComponentName(context, FeaturedArtSource.class),
                context.getString(R.string.featured_source_name), true, null, null, targetSdk);
        insert(db, new ComponentName(context, GalleryArtSource.class),
                context.getString(R.string.gallery_source_name), false, gallerySettings, gallerySettings, targetSdk);
    }

    private static void insert(SQLiteDatabase db, ComponentName component, String label, boolean selected,
                               ComponentName settings, ComponentName setup, int targetSdk) {
        ContentValues values = new ContentValues();
        values.put("component_name", component.flattenToShortString());
        values.put("label", label);
        values.put("selected", selected ? 1 : 0);
        // Component names are stored in their short flattened form, which SourceDao converts back
        // with unflattenFromString; a missing activity is stored as NULL.
        values.put("settings_activity", settings == null ? null : settings.flattenToShortString());
        values.put("setup_activity", setup == null ? null : setup.flattenToShortString());
        values.put("target_sdk_version", targetSdk);
        db.insert(TABLE_SOURCES, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so an upgrade loses the user's choice and reseeds
        // with featured art selected.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SOURCES);
        onCreate(db);
    }
}
