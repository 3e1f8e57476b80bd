/*
 * Inflates the sidebar layout once with no parent and hands out that view until release. Release
 * detaches the view from its ViewGroup parent, if it has one, and drops the reference, so getView
 * returns null afterwards.
 */
package com.welrovan.sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import launcher.launcher.note.R;

/** Holds the sidebar's view: getView() gives it, release(Context) releases it. */
public final class SidebarContainerView {
    private View view;

    public SidebarContainerView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.sidebar_container, null);
    }

    public View getView() {
        return view;
    }

    public void release(Context context) {
        // The view is removed only when its parent is a ViewGroup; either way the reference is
        // cleared.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
