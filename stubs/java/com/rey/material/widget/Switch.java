package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the material library's Switch: a platform switch that tells its listener when
 * setChecked changes the state; a(boolean) and b(boolean) set the state silently.
 */
public class Switch extends android.widget.Switch {
    private OnCheckedChangeListener listener;
    private boolean silent;

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void a(boolean checked) {
        silent = true;
        setChecked(checked);
        silent = false;
    }

    public void b(boolean checked) {
        a(checked);
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && !silent && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    /** Told when setChecked changes the state. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(Switch view, boolean checked);
    }
}
