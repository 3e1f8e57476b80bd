/*
 * Handles a tap on a theme's preview image. An online theme opens ThemeDownloadActivity with the
 * ThemeItem as the theme_data extra, which putExtra only accepts if ThemeItem is Serializable or
 * Parcelable. A local theme is opened by its package name through ThemeUtil.
 */
package com.welrovan.theme.store.adapter;

import android.content.Intent;
import android.view.View;

import com.welrovan.theme.store.MobclickThemeReceiver;
import com.welrovan.theme.store.ThemeDownloadActivity;
import com.welrovan.theme.store.bean.ThemeItem;
import com.welrovan.theme.store.util.ThemeUtil;

final class ItemClickListener implements View.OnClickListener
{

    public final void onClick(View v) {
        if (bean.isOnlineTheme)
        {
            Intent intent = new Intent(adapter.activity, ThemeDownloadActivity.class);
            intent.putExtra("theme_data", bean);
            adapter.activity.startActivity(intent);
        } else
        {
            ThemeUtil.openTheme(adapter.activity, bean.packageName);
        }
        // Both events are recorded for every tap, online or local, and the second is labelled with
        // the row position captured at bind time.
        MobclickThemeReceiver.onEventWithLabel(adapter.activity, "ThemeStore", "goToPlayStore");
        MobclickThemeReceiver.onEventWithLabel(adapter.activity, "ThemeStore", "onLineTab_position: " + position);
    }

    final ThemeItem bean;
    final int position;
    final ThemePreviewAdapter adapter;
    ItemClickListener(ThemePreviewAdapter adapter, ThemeItem bean, int position)
    {
        this.adapter = adapter;
        this.bean = bean;
        this.position = position;
    }
}
