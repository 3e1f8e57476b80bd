/*
 * Stores one colour as a persisted int that the user picks from a fixed list in a dialog. getColor
 * feeds both the summary, which shows a colour's name or its hex value, and the swatch drawn in
 * the widget frame. After a pick, notifyChanged makes the preference rebind, so the summary and
 * swatch are redrawn.
 */
package com.gn8.launcher.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** A preference whose colour is picked from a short list in a dialog, stored and shown as a swatch. */
public class ColorPickerPreference extends Preference {
    /**
     * COLORS and NAMES are matched by index, so they must keep the same length and order; the
     * dialog row the user picks indexes both arrays.
     */
    static final int[] COLORS = {0xFFF44336, 0xFF2196F3, 0xFF4CAF50, 0xFFFFC107, 0xFF9C27B0, 0xFF212121};
    static final String[] NAMES = {"Red", "Blue", "Green", "Amber", "Purple", "Black"};

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return getPersistedInt(COLORS[0]);
    }

    @Override
    public CharSequence getSummary() {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == getColor()) {
                return NAMES[i];
            }
        }
        // A colour not in the list, such as 0xFF123456, is shown as eight hex digits with alpha
        // first: "#FF123456".
        return String.format("#%08X", getColor());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            // Converts 24dp to pixels; at density 2.0 this gives a 48 by 48 pixel square.
            int size = (int) (24 * getContext().getResources().getDisplayMetrics().density);
            View swatch = new View(getContext());
            swatch.setBackgroundColor(getColor());
            // Bound views can be reused, so any old swatch is removed before the new one is added.
            frame.removeAllViews();
            frame.addView(swatch, new ViewGroup.LayoutParams(size, size));
            frame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onClick() {
        new AlertDialog.Builder(getContext()).setTitle(getTitle())
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callChangeListener(COLORS[which])) {
                            persistInt(COLORS[which]);
                            notifyChanged();
                        }
                    }
                }).show();
    }
}
