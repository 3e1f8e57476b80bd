package com.welrovan.auto.wallpaper.util;

public interface ObservableHorizontalScrollView$Callbacks {
    void onScrollChanged();
}
