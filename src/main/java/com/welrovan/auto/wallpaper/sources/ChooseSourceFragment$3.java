package com.welrovan.auto.wallpaper.sources;

import com.welrovan.auto.wallpaper.util.ObservableHorizontalScrollView$Callbacks;

/**
 * Whenever the view reports a scroll change, the running scroll animation is cancelled and
 * dropped.
 */
class ChooseSourceFragment$3 implements ObservableHorizontalScrollView$Callbacks {
    final ChooseSourceFragment fragment;

    ChooseSourceFragment$3(ChooseSourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollChanged() {
        if (fragment.scrollAnimator != null) {
            fragment.scrollAnimator.cancel();
            fragment.scrollAnimator = null;
        }
    }
}
