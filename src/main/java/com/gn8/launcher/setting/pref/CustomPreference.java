/*
 * Preference that calls a listener every time its row view is produced and lets callers put their
 * own view into the row's widget frame. onBindView keeps the last bound row. setWidgetLayout then
 * empties that row's widget frame and adds the new view as a square sized from a dimension
 * resource. Before the first bind it does nothing.
 */
package com.gn8.launcher.setting.pref;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import launcher.launcher.note.R;

public class CustomPreference extends Preference {
    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // The listener runs after super.getView, which binds the row and sets mView, so a listener
        // calling setWidgetLayout acts on the current row. Its return value is ignored.
        View view = super.getView(convertView, parent);
        if (mOnVisibleListener != null) {
            mOnVisibleListener.onPreferenceVisible();
        }
        return view;
    }

    @Override
    protected void onBindView(View view) {
        mView = view;
        super.onBindView(view);
    }

    public final void setOnPreferenceVisibleListener(OnPreferenceVisibleListener listener) {
        mOnVisibleListener = listener;
    }

    private OnPreferenceVisibleListener mOnVisibleListener;
    private View mView;

    public final void setWidgetLayout(View v) {
        if (mView != null) {
            ViewGroup layout = (ViewGroup) mView.findViewById(android.R.id.widget_frame);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
                int iconSize = getContext().getResources().getDimensionPixelOffset(
                        R.dimen.icon_list_preference_preview_width);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(iconSize, iconSize);
                int count = layout.getChildCount();
                // Existing children are removed first, so repeated calls replace the widget rather
                // than stacking views.
                if (count > 0) {
                    layout.removeViews(0, count);
                }
                layout.addView(v, params);
            }
        }
    }

    public interface OnPreferenceVisibleListener {
        boolean onPreferenceVisible();
    }
}
