/*
 * Writes string values under two fixed keys in the app's default shared preferences; each setter
 * replaces the previous value.
 */
package com.gn8.launcher.setting.data;

import android.content.Context;
import android.preference.PreferenceManager;

/** Settings kept in the default shared preferences. */
public final class SettingData {
    public static final String PREF_COMMON_SELECT_APPLICATION = "pref_common_select_application";
    public static final String PREF_COMMON_HIDDEN_APPS_GUEST_MODE = "pref_common_hidden_apps_guest_mode";

    private SettingData() {
    }

    public static void setCommonSelectApplication(Context context, String apps) {
        // commit writes to disk before it returns, and its success result is discarded.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_COMMON_SELECT_APPLICATION, apps).commit();
    }

    public static void setCommonSetHiddenAppsForGuestMode(Context context, String apps) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_COMMON_HIDDEN_APPS_GUEST_MODE, apps).commit();
    }
}
