package com.welrovan.auto.wallpaper.sources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welrovan.auto.wallpaper.api.R;

/**
 * Shows the no-selected-photos tip once per source switch. This happens only after selectSource
 * set awaitingSourceSwitch and while the second source is marked selected. Needs at least two
 * source views.
 */
class ChooseSourceFragment$1 extends BroadcastReceiver {
    final ChooseSourceFragment fragment;

    ChooseSourceFragment$1(ChooseSourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (fragment.awaitingSourceSwitch && fragment.sourceViews.get(1) != null
                && fragment.sourceViews.get(1).source.selected) {
            Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.no_selected_photos_tip), Toast.LENGTH_SHORT).show();
            fragment.awaitingSourceSwitch = false;
        }
    }
}
