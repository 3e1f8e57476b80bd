package com.welrovan.auto.wallpaper.sources;

import android.widget.CompoundButton;

/** Stores the "change every" check box. */
final class ChooseSourceFragment$5 implements CompoundButton.OnCheckedChangeListener {
    final ChooseSourceFragment fragment;

    ChooseSourceFragment$5(ChooseSourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.prefs.edit().putBoolean("pref_change_wallpaper_every", isChecked).commit();
    }
}
