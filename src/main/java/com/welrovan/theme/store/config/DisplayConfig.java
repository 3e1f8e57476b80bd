package com.welrovan.theme.store.config;

/** The screen's width in pixels and density, set by the store's grid before it lays out. */
public final class DisplayConfig {
    public static int screenWidth;
    public static float density;

    private DisplayConfig() {
    }
}
