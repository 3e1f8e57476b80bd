package com.welrovan.sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import launcher.launcher.note.R;

/** Holds the sidebar's view: a() gives it, b(Context) releases it. */
public final class SidebarContainerView {
    private View view;

    public SidebarContainerView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.sidebar_container, null);
    }

    public View a() {
        return view;
    }

    public void b(Context context) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
