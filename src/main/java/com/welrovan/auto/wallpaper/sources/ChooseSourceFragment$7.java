package com.welrovan.auto.wallpaper.sources;

import android.view.View;

/** Ends a refresh: the refresh button is back and the spinner is gone. */
final class ChooseSourceFragment$7 implements Runnable {
    final ChooseSourceFragment fragment;

    ChooseSourceFragment$7(ChooseSourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.photosButton != null) {
            fragment.photosButton.setVisibility(View.VISIBLE);
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
