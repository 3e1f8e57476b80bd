/*
 * Forwards every scroll change of a HorizontalScrollView to a single registered listener, after
 * the base class has handled it. With no listener set, it scrolls as a plain HorizontalScrollView.
 */
package com.welrovan.auto.wallpaper.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** A horizontal scroll view that reports its scroll changes. */
public class ObservableHorizontalScrollView extends HorizontalScrollView {
    /**
     * There is at most one listener. setCallbacks replaces it, and null turns reporting off.
     */
    private Callbacks callbacks;

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class handles the change before the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            callbacks.onScrollChanged();
        }
    }

    /** Told of every scroll change. */
    public interface Callbacks {
        void onScrollChanged();
    }
}
