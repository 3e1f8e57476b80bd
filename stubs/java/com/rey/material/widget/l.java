package com.rey.material.widget;

/** Stand-in for the material library's checked-change listener of its Switch. */
public interface l {
    void onCheckedChanged(Switch view, boolean checked);
}
