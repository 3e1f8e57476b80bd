/*
 * Keeps the chosen photo URIs as a string set in its own preferences file; GallerySettingsActivity
 * adds to the set and onHandleIntent reads it. On a next-artwork command it opens one chosen photo
 * at random and passes it to ArtworkProvider. When no photos are chosen, it only broadcasts the
 * tip.
 */
package com.welrovan.auto.wallpaper.gallery;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.welrovan.auto.wallpaper.provider.ArtworkProvider;
import com.welrovan.auto.wallpaper.sources.SourceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The photos source: the next-artwork command sets one of the chosen photos. With no photos
 * chosen it broadcasts "show_no_selected_photos_tip", also when it is selected.
 */
public class GalleryArtSource extends IntentService {
    public static final String ACTION_NO_PHOTOS_TIP = "show_no_selected_photos_tip";
    private static final String PREFS = "gallery_source";
    private static final String KEY_PHOTOS = "chosen_photos";
    private static final Random RANDOM = new Random();

    public GalleryArtSource() {
        super("GalleryArtSource");
    }

    public static List<Uri> getChosenPhotos(Context context) {
        List<Uri> photos = new ArrayList<>();
        // The default empty set gives an empty list before any photo is chosen; the list follows
        // the set's iteration order, which is not stable.
        for (String uri : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet(KEY_PHOTOS, new HashSet<String>())) {
            photos.add(Uri.parse(uri));
        }
        return photos;
    }

    public static void addChosenPhotos(Context context, List<Uri> photos) {
        // The set returned by getStringSet must not be changed in place, so it is copied first;
        // adding a URI that is already present leaves the set unchanged.
        Set<String> uris = new HashSet<>(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet(KEY_PHOTOS, new HashSet<String>()));
        for (Uri photo : photos) {
            uris.add(photo.toString());
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY_PHOTOS, uris).commit();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        boolean next = intent.getIntExtra(SourceManager.EXTRA_COMMAND, 0) == SourceManager.COMMAND_NEXT_ARTWORK;
        // The subscribe action gets past this check only so that the tip can be shown; when photos
        // are present, it sets nothing.
        if (!next && !SourceManager.ACTION_SUBSCRIBE.equals(intent.getAction())) {
            return;
        }
        List<Uri> photos = getChosenPhotos(this);
        if (photos.isEmpty()) {
            sendBroadcast(new Intent(ACTION_NO_PHOTOS_TIP));
        } else if (next) {
            try {
                ArtworkProvider.setArtwork(this, getContentResolver().openInputStream(
                        photos.get(RANDOM.nextInt(photos.size()))));
            } catch (Exception e) {
                Log.e("GalleryArtSource", "Can't set the photo", e);
            }
        }
    }
}
