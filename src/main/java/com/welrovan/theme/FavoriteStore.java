/*
 * Keeps the current theme package, per-name favourite flags and counts, and a set of favourite
 * theme names, all in one private SharedPreferences file. Every setter commits at once.
 * getThemeName turns the stored package into a display name through the built-in table, a fixed
 * name for the colour theme, or the installed app's label. The built-in table is also what the
 * theme grid lists first.
 */
package com.welrovan.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.welrovan.theme.store.bean.ThemeItem;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Favourite flags and counts per theme name, the favourite list and the current theme. */
public final class FavoriteStore {
    private static final String PREFS = "favorite_store";
    private static final String KEY_THEME_PACKAGE = "theme_package";
    private static final String KEY_FAVORITE_THEMES = "favorite_themes";
    /** A theme that the settings name and the grid does not list. */
    private static final String COLOR_THEME = "com.oro.launcher.color_theme";
    /** The launcher's built-in themes that the store's grid lists: package name to name. */
    public static final Map<String, String> BUILT_IN_THEMES;

    static {
        // LinkedHashMap keeps insertion order, so the grid shows the built-in themes in the order
        // they are put here. The unmodifiable wrapper stops callers from changing the table.
        Map<String, String> themes = new LinkedHashMap<>();
        themes.put("com.oro.launcher.o.s8", "S8");
        themes.put("com.oro.launcher.o.s8_no_unity", "S8 No Unity");
        themes.put("com.oro.launcher.o", "Android O");
        themes.put("com.oro.launcher.o.round", "Android O Round");
        themes.put("com.oro.launcher.o.teardrop", "Android O Teardrop");
        themes.put("com.oro.launcher.o.square", "Square");
        themes.put("com.oro.launcher.o.ios", "Rounded Square");
        themes.put("com.oro.launcher.Native", "Native");
        BUILT_IN_THEMES = Collections.unmodifiableMap(themes);
    }

    private FavoriteStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getThemePackage(Context context) {
        // With nothing stored, the first built-in package is current, so getThemeName gives "S8".
        return prefs(context).getString(KEY_THEME_PACKAGE, "com.oro.launcher.o.s8");
    }

    public static void setThemePackage(Context context, String packageName) {
        // commit writes to disk before returning, so a read straight after sees the new package.
        prefs(context).edit().putString(KEY_THEME_PACKAGE, packageName).commit();
    }

    /** The current theme's name: a built-in theme's own name, else the theme app's label. */
    public static String getThemeName(Context context) {
        String packageName = getThemePackage(context);
        // A stored package equal to COLOR_THEME gives "Color Theme", and a key of the table gives
        // its name. Any other package falls through to the package manager.
        String name = COLOR_THEME.equals(packageName) ? "Color Theme" : BUILT_IN_THEMES.get(packageName);
        if (name != null) {
            return name;
        }
        PackageManager pm = context.getPackageManager();
        try {
            // loadLabel returns a CharSequence; valueOf turns it into a String.
            return String.valueOf(pm.getApplicationInfo(packageName, 0).loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed is shown as its raw package name.
            return packageName;
        }
    }

    public static int getFavoriteCount(Context context, String name, int defaultCount) {
        // Counts and flags share the file with the other keys and are kept apart by the "count_"
        // and "favorite_" prefixes. A name never stored returns defaultCount.
        return prefs(context).getInt("count_" + name, defaultCount);
    }

    public static void setFavoriteCount(Context context, String name, int count) {
        prefs(context).edit().putInt("count_" + name, count).commit();
    }

    public static boolean isFavorite(Context context, String name) {
        return prefs(context).getBoolean("favorite_" + name, false);
    }

    public static void setFavorite(Context context, String name, boolean favorite) {
        prefs(context).edit().putBoolean("favorite_" + name, favorite).commit();
    }

    public static Set<String> getFavoriteThemes(Context context) {
        // A set returned by getStringSet must not be modified, so the add and remove methods below
        // work on a copy.
        return prefs(context).getStringSet(KEY_FAVORITE_THEMES, Collections.<String>emptySet());
    }

    public static void addFavoriteTheme(Context context, ThemeItem item) {
        // The whole copied set is written back; adding a name already present leaves it unchanged.
        Set<String> themes = new HashSet<>(getFavoriteThemes(context));
        themes.add(item.name);
        prefs(context).edit().putStringSet(KEY_FAVORITE_THEMES, themes).commit();
    }

    public static void removeFavoriteTheme(Context context, ThemeItem item) {
        Set<String> themes = new HashSet<>(getFavoriteThemes(context));
        // Removing a name that is not in the set still writes the unchanged set.
        themes.remove(item.name);
        prefs(context).edit().putStringSet(KEY_FAVORITE_THEMES, themes).commit();
    }
}
