/*
 * A plain Serializable holder for one grid entry, so it can travel between activities as an intent
 * extra.
 */
package com.welrovan.theme.store.bean;

import java.io.Serializable;

/** One theme of the store's grid. */
public class ThemeItem implements Serializable {
    public String name;
    public String packageName;
    public String previewPath;
    public String previewUrl;
    public int favoriteCount;
    public boolean isFavorite;
    /**
     * Set when the theme's package is not installed on the device.
     */
    public boolean isOnlineTheme;
}
