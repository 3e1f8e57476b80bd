/*
 * Its constructors only hand their arguments to ImageView.
 */
package com.kk.preferencelib.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for the preference library's icon view: a plain ImageView. */
public class PreferenceImageView extends ImageView {
    public PreferenceImageView(Context context) {
        super(context);
    }

    public PreferenceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
