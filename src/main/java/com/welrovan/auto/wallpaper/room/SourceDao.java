/*
 * Holds the sources table and the selected source as LiveData. The constructor and selectSource
 * both call publish, which rereads the whole table and sets both values. Nothing else updates the
 * LiveData, so changes made to the table elsewhere are not seen until the next selectSource.
 */
package com.welrovan.auto.wallpaper.room;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The sources and the selected one, as LiveData that change when the selection changes. */
public class SourceDao {
    private final MuzeiDatabase database;
    private final MutableLiveData<List<Source>> sources = new MutableLiveData<>();
    private final MutableLiveData<Source> currentSource = new MutableLiveData<>();

    /**
     * Publishing here gives observers values as soon as the DAO exists. LiveData.setValue must run
     * on the main thread, so the DAO has to be built there.
     */
    SourceDao(MuzeiDatabase database) {
        this.database = database;
        publish();
    }

    public LiveData<List<Source>> getSources() {
        return sources;
    }

    public LiveData<Source> getCurrentSource() {
        return currentSource;
    }

    /** Makes the given source the only selected one. */
    public void selectSource(ComponentName componentName) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues none = new ContentValues();
        none.put("selected", 0);
        ContentValues one = new ContentValues();
        one.put("selected", 1);
        // Clearing and setting the flag run in one transaction, so a failure leaves the old
        // selection in place.
        db.beginTransaction();
        try {
            db.update(MuzeiDatabase.TABLE_SOURCES, none, null, null);
            // A component that is not in the table matches no row, which leaves no source
            // selected.
            db.update(MuzeiDatabase.TABLE_SOURCES, one, "component_name = ?",
                    new String[]{componentName.flattenToShortString()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs after the transaction ends, on the caller's thread, which must be the main thread
        // because publish calls setValue.
        publish();
    }

    private void publish() {
        List<Source> all = new ArrayList<>();
        Source selected = null;
        Cursor cursor = database.getReadableDatabase().query(MuzeiDatabase.TABLE_SOURCES,
                new String[]{"component_name", "label", "selected", "settings_activity", "setup_activity",
                        "target_sdk_version"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Source source = new Source();
                source.componentName = ComponentName.unflattenFromString(cursor.getString(0));
                source.label = cursor.getString(1);
                source.selected = cursor.getInt(2) != 0;
                source.settingsActivity = cursor.isNull(3) ? null : ComponentName.unflattenFromString(cursor.getString(3));
                source.setupActivity = cursor.isNull(4) ? null : ComponentName.unflattenFromString(cursor.getString(4));
                source.targetSdkVersion = cursor.getInt(5);
                all.add(source);
                // If several rows are selected, the last one read wins; if none is selected,
                // currentSource is set to null.
                if (source.selected) {
                    selected = source;
                }
            }
        } finally {
            cursor.close();
        }
        sources.setValue(all);
        currentSource.setValue(selected);
    }
}
