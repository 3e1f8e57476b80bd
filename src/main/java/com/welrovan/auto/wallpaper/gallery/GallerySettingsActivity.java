/*
 * Shows one button that opens the system image picker. Each returned URI is given persistent read
 * access where possible and added to GalleryArtSource's stored set, then the activity finishes
 * with RESULT_OK. If the user cancels the picker, the activity stays open.
 */
package com.welrovan.auto.wallpaper.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welrovan.auto.wallpaper.api.R;

import java.util.ArrayList;
import java.util.List;

/** The photos source's setup and settings: chooses the photos it uses. */
public class GallerySettingsActivity extends Activity {
    static final int REQUEST_CHOOSE_PHOTOS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button choose = new Button(this);
        choose.setText(R.string.choose_photos);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhotos();
            }
        });
        setContentView(choose);
    }

    void choosePhotos() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(intent, REQUEST_CHOOSE_PHOTOS);
        } catch (ActivityNotFoundException e) {
            startActivityForResult(intent.setAction(Intent.ACTION_GET_CONTENT), REQUEST_CHOOSE_PHOTOS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHOOSE_PHOTOS || resultCode != RESULT_OK || data == null) {
            return;
        }
        List<Uri> photos = new ArrayList<>();
        // A single pick arrives in getData and several picks arrive in getClipData. Both may be
        // set, and a URI that appears twice is stored only once because the stored set drops
        // repeats.
        if (data.getData() != null) {
            photos.add(data.getData());
        }
        ClipData clip = data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            photos.add(clip.getItemAt(i).getUri());
        }
        for (Uri photo : photos) {
            try {
                // Keeps read access after this activity finishes and across restarts, so
                // GalleryArtSource can open the photo later.
                getContentResolver().takePersistableUriPermission(photo, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException ignored) {
                // Photos from ACTION_GET_CONTENT can't keep their permission.
            }
        }
        GalleryArtSource.addChosenPhotos(this, photos);
        setResult(RESULT_OK);
        finish();
    }
}
