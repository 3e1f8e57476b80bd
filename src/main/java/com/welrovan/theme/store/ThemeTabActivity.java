/*
 * Builds the store's theme grid from the built-in theme table and the downloaded theme config, and
 * rebuilds it whenever the config-updated broadcast arrives. Without the label extra it shows the
 * tab bar and lists the built-in themes followed by every online theme. With the extra it shows
 * the grid alone, holding only the config themes whose labels contain that label. Screen width and
 * density go into DisplayConfig before the grid is filled.
 */
package com.welrovan.theme.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.GridView;

import com.welrovan.theme.FavoriteStore;
import com.welrovan.theme.R;
import com.welrovan.theme.store.adapter.ThemePreviewAdapter;
import com.welrovan.theme.store.bean.ThemeItem;
import com.welrovan.theme.store.config.DisplayConfig;
import com.welrovan.theme.store.config.ThemeConfigService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The theme grid: the built-in themes, then the online themes of the store's config. With the
 * extra EXTRA_LABEL it shows only the online themes that carry that label.
 */
public class ThemeTabActivity extends Activity {
    public static final String EXTRA_LABEL = "label";
    /** Whether the grid's adapter keeps the activity's Resources. */
    public static boolean cacheResources = true;
    GridView grid;
    private final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadThemes();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These static values are set before loadThemes creates the adapter.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        DisplayConfig.screenWidth = metrics.widthPixels;
        DisplayConfig.density = metrics.density;
        grid = new GridView(this);
        grid.setNumColumns(getResources().getInteger(R.integer.theme_grid_columns));
        // A filtered grid, opened from the label tab, has no tab bar.
        if (getIntent().getStringExtra(EXTRA_LABEL) == null) {
            KKStoreTabHostActivity.setTabContent(this, KKStoreTabHostActivity.TAB_THEME, grid);
        } else {
            setContentView(grid);
        }
        loadThemes();
        // Each broadcast reloads the grid; onDestroy unregisters the receiver.
        registerReceiver(configReceiver, new IntentFilter(ThemeStoreActions.ACTION_THEME_CONFIG_UPDATED));
        ThemeConfigService.requestThemeConfig(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(configReceiver);
        super.onDestroy();
    }

    void loadThemes() {
        String label = getIntent().getStringExtra(EXTRA_LABEL);
        List<ThemeItem> items = new ArrayList<>();
        // Built-in themes come first and only in the unfiltered grid. They carry no preview URL
        // and no count.
        if (label == null) {
            for (Map.Entry<String, String> theme : FavoriteStore.BUILT_IN_THEMES.entrySet()) {
                ThemeItem item = new ThemeItem();
                item.packageName = theme.getKey();
                item.name = theme.getValue();
                items.add(item);
            }
        }
        try {
            // Expects an object with a "themes" array. A parse failure stops the reading and keeps
            // the items already added, so with no config at all only the built-in themes remain.
            JSONArray themes = new JSONObject(ThemeConfigService.readThemeConfig()).getJSONArray("themes");
            for (int i = 0; i < themes.length(); i++) {
                JSONObject theme = themes.getJSONObject(i);
                // In the filtered grid, a theme with no labels array, or without the label, is
                // skipped.
                if (label != null && !hasLabel(theme.optJSONArray("labels"), label)) {
                    continue;
                }
                ThemeItem item = new ThemeItem();
                item.packageName = theme.optString("package_name");
                // The name falls back to the package name, and a missing package name gives an
                // empty string.
                item.name = theme.optString("name", item.packageName);
                item.previewUrl = theme.optString("theme_preview");
                item.favoriteCount = theme.optInt("favorite_count");
                // A theme whose package is installed counts as local; any other is marked online.
                item.isOnlineTheme = !isInstalled(item.packageName);
                items.add(item);
            }
        } catch (Exception e) {
            // No config downloaded yet: the built-in themes alone.
        }
        // Each load sets a new adapter, which replaces the previous list entirely.
        grid.setAdapter(new ThemePreviewAdapter(this, items));
    }

    private static boolean hasLabel(JSONArray labels, String label) {
        // The null check sits in the loop condition, so a null array gives false.
        for (int i = 0; labels != null && i < labels.length(); i++) {
            if (label.equals(labels.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * the false case.
     */
    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
