package com.welrovan.auto.wallpaper.sources;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.welrovan.auto.wallpaper.room.Source;

/**
 * Opens the source's settings activity and marks the launch with the FROM_MUZEI_SETTINGS extra set
 * to true.
 */
final class ChooseSourceFragment$$Lambda$6 implements View.OnClickListener {
    private final ChooseSourceFragment fragment;
    private final Source source;

    ChooseSourceFragment$$Lambda$6(ChooseSourceFragment fragment, Source source) {
        this.fragment = fragment;
        this.source = source;
    }

    @Override
    public final void onClick(View view) {
        ChooseSourceFragment fragment = this.fragment;
        Source source = this.source;
        try {
            fragment.startActivity(new Intent()
                    .setComponent(source.settingsActivity)
                    .putExtra("com.welrovan.auto.wallpaper.api.extra.FROM_MUZEI_SETTINGS", true));
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e("SettingsChooseSourceFrg", "Can't launch source settings.",
                    e);
        }
    }
}
