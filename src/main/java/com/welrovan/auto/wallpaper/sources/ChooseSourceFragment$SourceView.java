package com.welrovan.auto.wallpaper.sources;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;

import com.welrovan.auto.wallpaper.room.Source;

/** One source of the row and the views that show it. */
final class ChooseSourceFragment$SourceView {
    final ChooseSourceFragment fragment;
    public Source source;
    public View rootView;
    public View iconView;
    public Drawable icon;
    public View settingsButton;
    public View lockscreenContainer;
    public CheckBox lockscreenCheckBox;

    ChooseSourceFragment$SourceView(ChooseSourceFragment fragment, Source source) {
        this.fragment = fragment;
        this.source = source;
    }
}
