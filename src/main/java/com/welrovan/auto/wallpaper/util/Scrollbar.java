package com.welrovan.auto.wallpaper.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The source row's scroll bar view. */
public class Scrollbar extends View {
    public Scrollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
