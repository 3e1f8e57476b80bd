/*
 * Builds a SidebarContainerView from the host activity, returns its view as the fragment's content
 * and releases it on destroy, so onCreate must store the activity before onCreateView and
 * onDestroy use it.
 */
package com.gn8.launcher.slidingmenu;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.sidebar.SidebarContainerView;

public final class SampleListFragment extends Fragment {
    SidebarContainerView sidebarView;
    private Context mContext;
    private boolean isLandscape = false;

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Read from the activity's configuration at the time the activity is created.
        isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because onCreateView and onDestroy need it; the Fragment lifecycle runs onCreate
        // before either.
        mContext = getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view creation builds a new container, replacing the earlier reference.
        sidebarView = new SidebarContainerView(mContext);
        return sidebarView.getView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Null if onCreateView never ran, leaving nothing to release.
        if (sidebarView != null) {
            sidebarView.release(mContext);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
