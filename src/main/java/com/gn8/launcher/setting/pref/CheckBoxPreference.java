/*
 * Shows the platform check-box preference as a material Switch and keeps the switch and the stored
 * value in step. A click on the row goes through onClick: it raises mPreferenceClick, asks the
 * change listener once, and then flips the switch. The switch's own listener sees the flag and
 * commits setChecked without asking again. A direct toggle of the switch asks the listener itself.
 * Binding also picks the summary text and hides the summary when there is none, and colors the
 * summary red for the default-launcher key unless it equals the app name.
 */
package com.gn8.launcher.setting.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import launcher.launcher.note.R;

public class CheckBoxPreference extends android.preference.CheckBoxPreference {
    public CheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.preference_widget_switch);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Switch checkboxView = (Switch) view.findViewById(android.R.id.checkbox);
        if (checkboxView != null) {
            // The listener is cleared before the call on the switch and reattached afterwards, so
            // that call cannot reach mOnCheckedListener during binding.
            checkboxView.setOnCheckedChangeListener((Switch.OnCheckedChangeListener) null);
            checkboxView.b(isChecked());
            mCheckboxView = checkboxView;
            mCheckboxView.setOnCheckedChangeListener(mOnCheckedListener);
        }

        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        if (summary != null) {
            boolean useDefaultSummary = true;
            final boolean checked = isChecked();
            final CharSequence sumOn = getSummaryOn();
            final CharSequence sumOff = getSummaryOff();
            // Priority is summaryOn or summaryOff for the current state, then the plain summary.
            // For example, checked with an empty summaryOn falls through to getSummary().
            if (checked && !TextUtils.isEmpty(sumOn)) {
                summary.setText(sumOn);
                useDefaultSummary = false;
            } else if (!checked && !TextUtils.isEmpty(sumOff)) {
                summary.setText(sumOff);
                useDefaultSummary = false;
            }

            if (useDefaultSummary) {
                final CharSequence summaryText = getSummary();
                if (!TextUtils.isEmpty(summaryText)) {
                    summary.setText(summaryText);
                    useDefaultSummary = false;
                }
            }

            // If none of the three texts is non-empty, the summary view is hidden rather than left
            // blank.
            final int newVisibility = useDefaultSummary ? View.GONE : View.VISIBLE;
            if (newVisibility != summary.getVisibility()) {
                summary.setVisibility(newVisibility);
            }

            // 更改警示颜色
            if (TextUtils.equals(getKey(), "pref_set_default_launcher")) {
                String shownSummary = summary.getText().toString();
                String defSummary = getContext().getResources().getString(R.string.app_name);
                // A summary equal to the app name gets the theme's secondary text color; any other
                // text is shown in red.
                if (TextUtils.equals(defSummary, shownSummary)) {
                    TypedValue typedValue = new TypedValue();
                    int[] colorAttr = new int[]{android.R.attr.textColorSecondary};
                    TypedArray a = getContext().obtainStyledAttributes(typedValue.resourceId, colorAttr);
                    summary.setTextColor(a.getColor(0, 0));
                    a.recycle();
                } else summary.setTextColor(Color.RED);
            }
        }
    }

    @Override
    protected void onClick() {

        // This replaces the platform toggle: the new value is computed from the current state and
        // offered to the change listener before the switch is touched.
        boolean newValue = !isChecked();
        mPreferenceClick = true;

        if (callChangeListener(newValue)) {
            mCheckboxView.setChecked(newValue);
            // If the switch has no Handler, meaning it is not attached to a window, the preference
            // value is also set directly here.
            if (mCheckboxView.getHandler() == null) {
                setChecked(newValue);
            }
        } else {
            // When the change listener rejects the value, the flag is dropped so a later switch
            // toggle will ask the listener again.
            mPreferenceClick = false;
        }
    }

    private Switch mCheckboxView;
    boolean mPreferenceClick;
    private Switch.OnCheckedChangeListener mOnCheckedListener = new Switch.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(Switch checkBox, boolean isChecked) {
            // newValue is the opposite of the preference's stored state, while isChecked is the
            // switch's new state. A click that already passed onClick skips the second listener
            // call.
            boolean newValue = !isChecked();
            if (mPreferenceClick || callChangeListener(newValue)) {
                setChecked(isChecked);
            } else {
                checkBox.a(!isChecked);
            }
            // The flag always resets here, so it covers exactly one click.
            mPreferenceClick = false;
        }
    };
}
