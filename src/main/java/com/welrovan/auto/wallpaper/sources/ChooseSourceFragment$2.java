package com.welrovan.auto.wallpaper.sources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** When the wallpaper changed, the refresh is over: the pending end is dropped and run now. */
final class ChooseSourceFragment$2 extends BroadcastReceiver {
    final ChooseSourceFragment fragment;

    ChooseSourceFragment$2(ChooseSourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.delayHandler.removeCallbacksAndMessages(null);
        new ChooseSourceFragment$7(fragment).run();
    }
}
