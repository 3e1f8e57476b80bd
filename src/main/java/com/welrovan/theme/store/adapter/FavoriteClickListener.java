package com.welrovan.theme.store.adapter;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.theme.R;
import com.welrovan.theme.store.MobclickThemeReceiver;
import com.welrovan.theme.store.bean.ThemeItem;

/**
 * Toggles a theme's favorite state. The count and star change in the view, the store and the item.
 */
final class FavoriteClickListener implements View.OnClickListener
{

    public final void onClick(View v) {
        // Re-read at click time because the adapter fields hold whatever was last bound, possibly
        // for a different cell.
        adapter.favoriteCount = com.welrovan.theme.FavoriteStore.getFavoriteCount(adapter.activity, bean.name, bean.favoriteCount);
        adapter.isFavorite = Boolean.valueOf(com.welrovan.theme.FavoriteStore.isFavorite(adapter.activity, bean.name));
        if (adapter.isFavorite.booleanValue() == false)
        {
            com.welrovan.theme.FavoriteStore.addFavoriteTheme(adapter.activity, bean);
            // The count moves by exactly one, which stays within the 0-or-1 difference that
            // getView accepts against the item's original count.
            countView.setText((new StringBuilder()).append(adapter.favoriteCount + 1).toString());
            com.welrovan.theme.FavoriteStore.setFavoriteCount(adapter.activity, bean.name, adapter.favoriteCount + 1);
            bean.favoriteCount = adapter.favoriteCount + 1;
            starView.setImageResource(R.drawable.ic_favorite_checked);
            com.welrovan.theme.FavoriteStore.setFavorite(adapter.activity, bean.name, true);
            bean.isFavorite = true;
            MobclickThemeReceiver.onEvent(adapter.activity, "theme_click_favorite");
        } else
        {
            com.welrovan.theme.FavoriteStore.removeFavoriteTheme(adapter.activity, bean);
            countView.setText((new StringBuilder()).append(adapter.favoriteCount - 1).toString());
            com.welrovan.theme.FavoriteStore.setFavoriteCount(adapter.activity, bean.name, adapter.favoriteCount - 1);
            bean.favoriteCount = adapter.favoriteCount - 1;
            starView.setImageResource(R.drawable.ic_favorite_normal);
            com.welrovan.theme.FavoriteStore.setFavorite(adapter.activity, bean.name, false);
            bean.isFavorite = false;
        }
        starView.startAnimation(AnimationUtils.loadAnimation(adapter.activity, R.anim.favorite_click));
    }

    final ThemeItem bean;
    final TextView countView;
    final ImageView starView;
    final ThemePreviewAdapter adapter;

    FavoriteClickListener(ThemePreviewAdapter themepreviewadapter, ThemeItem themeitem, TextView textview, ImageView imageview)
    {
        adapter = themepreviewadapter;
        bean = themeitem;
        countView = textview;
        starView = imageview;
    }
}
