package com.welrovan.auto.wallpaper.sources;

/** Implemented by the host of ChooseSourceFragment. */
public interface ChooseSourceFragment$Callbacks {
    void onCurrentSourceClicked();
}
