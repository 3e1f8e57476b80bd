/*
 * Toggles one theme's favorite state when its star area is tapped. Each click first reloads the
 * count and flag from FavoriteStore into the adapter's isFavorite and favoriteCount fields,
 * because getView overwrites those fields for every row it binds. It then flips the state and
 * moves the count by one, keeping the store, the ThemeItem and the row's views in step.
 */
package com.welrovan.theme.store.adapter;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.theme.FavoriteStore;
import com.welrovan.theme.R;
import com.welrovan.theme.store.MobclickThemeReceiver;
import com.welrovan.theme.store.bean.ThemeItem;

final class FavoriteClickListener implements View.OnClickListener
{

    public final void onClick(View v) {
        adapter.favoriteCount = FavoriteStore.getFavoriteCount(adapter.activity, bean.name, bean.favoriteCount);
        adapter.isFavorite = FavoriteStore.isFavorite(adapter.activity, bean.name);
        if (!adapter.isFavorite)
        {
            FavoriteStore.addFavoriteTheme(adapter.activity, bean);
            // Example: a stored count of 5 on an unstarred theme shows and saves 6, and the next
            // click shows and saves 5 again.
            countView.setText(String.valueOf(adapter.favoriteCount + 1));
            FavoriteStore.setFavoriteCount(adapter.activity, bean.name, adapter.favoriteCount + 1);
            bean.favoriteCount = adapter.favoriteCount + 1;
            starView.setImageResource(R.drawable.ic_favorite_checked);
            FavoriteStore.setFavorite(adapter.activity, bean.name, true);
            bean.isFavorite = true;
            // Only adding a favorite records an event; removing one records none.
            MobclickThemeReceiver.onEvent(adapter.activity, "theme_click_favorite");
        } else
        {
            FavoriteStore.removeFavoriteTheme(adapter.activity, bean);
            countView.setText(String.valueOf(adapter.favoriteCount - 1));
            FavoriteStore.setFavoriteCount(adapter.activity, bean.name, adapter.favoriteCount - 1);
            bean.favoriteCount = adapter.favoriteCount - 1;
            starView.setImageResource(R.drawable.ic_favorite_normal);
            FavoriteStore.setFavorite(adapter.activity, bean.name, false);
            bean.isFavorite = false;
        }
        // The click animation plays in both directions, after the icon has been swapped.
        starView.startAnimation(AnimationUtils.loadAnimation(adapter.activity, R.anim.favorite_click));
    }

    /**
     * Item and views are fixed when getView binds the row; a recycled row gets a new listener on
     * its next bind.
     */
    final ThemeItem bean;
    final TextView countView;
    final ImageView starView;
    final ThemePreviewAdapter adapter;

    FavoriteClickListener(ThemePreviewAdapter adapter, ThemeItem bean, TextView countView, ImageView starView)
    {
        this.adapter = adapter;
        this.bean = bean;
        this.countView = countView;
        this.starView = starView;
    }
}
