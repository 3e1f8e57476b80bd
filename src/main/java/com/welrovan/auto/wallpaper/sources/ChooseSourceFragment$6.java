package com.welrovan.auto.wallpaper.sources;

import android.view.View;
import android.view.ViewTreeObserver;

/** Centres the source row again whenever the screen is laid out. */
final class ChooseSourceFragment$6 implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChooseSourceFragment fragment;
    final View view;

    ChooseSourceFragment$6(ChooseSourceFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        fragment.updateContainerPadding();
    }
}
