package com.welrovan.auto.wallpaper.sources;

import android.view.View;

import com.welrovan.auto.wallpaper.room.Source;

/**
 * A long click on a source icon opens its app details. The click is consumed only if that screen
 * opened.
 */
final class ChooseSourceFragment$$Lambda$5 implements View.OnLongClickListener {
    private final ChooseSourceFragment fragment;
    private final Source source;

    ChooseSourceFragment$$Lambda$5(ChooseSourceFragment fragment, Source source) {
        this.fragment = fragment;
        this.source = source;
    }

    @Override
    public final boolean onLongClick(View view) {
        return fragment.openAppSettings(source);
    }
}
