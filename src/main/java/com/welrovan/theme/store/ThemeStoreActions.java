package com.welrovan.theme.store;

/** Broadcasts of the theme store. */
public final class ThemeStoreActions {
    /** The theme config was downloaded again. */
    public static final String ACTION_THEME_CONFIG_UPDATED = "com.welrovan.theme.ACTION_THEME_CONFIG_UPDATED";

    private ThemeStoreActions() {
    }
}
