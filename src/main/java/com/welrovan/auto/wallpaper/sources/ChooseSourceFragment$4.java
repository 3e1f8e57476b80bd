package com.welrovan.auto.wallpaper.sources;

import android.Manifest;
import android.text.TextUtils;
import android.view.View;

/**
 * Turning "change every" on switches to the source of the stored form: index 0 for the online
 * form, else 1. Without storage permission it is asked for first, with request 1 or 2, and
 * onRequestPermissionsResult switches.
 */
final class ChooseSourceFragment$4 implements View.OnClickListener {
    final ChooseSourceFragment fragment;

    ChooseSourceFragment$4(ChooseSourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (!fragment.changeEveryCheckBox.isChecked() || fragment.sourceViews.size() < 2) {
            return;
        }
        boolean online = TextUtils.equals(fragment.prefs.getString("pref_change_wallpaper_form",
                "Form online wallpaper"), "Form online wallpaper");
        int index = online ? 0 : 1;
        if (fragment.hasStoragePermission()) {
            fragment.selectSource(fragment.sourceViews.get(index).source);
        } else {
            fragment.requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, index + 1);
        }
    }
}
