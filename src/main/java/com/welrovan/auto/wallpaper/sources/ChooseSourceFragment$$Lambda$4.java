package com.welrovan.auto.wallpaper.sources;

import android.view.View;

import com.welrovan.auto.wallpaper.room.Source;

/**
 * Tapping a source icon stores that form and highlights this item's view.
 */
final class ChooseSourceFragment$$Lambda$4 implements View.OnClickListener {
    private final ChooseSourceFragment fragment;
    private final Source source;
    private final ChooseSourceFragment$SourceView sourceView;

    ChooseSourceFragment$$Lambda$4(ChooseSourceFragment fragment, Source source, ChooseSourceFragment$SourceView sourceView) {
        this.fragment = fragment;
        this.source = source;
        this.sourceView = sourceView;
    }

    @Override
    public final void onClick(View view) {
        // Passes the item's own view so the highlight applies to the entry that was tapped.
        fragment.onSourceSelected(source, sourceView);
    }
}
