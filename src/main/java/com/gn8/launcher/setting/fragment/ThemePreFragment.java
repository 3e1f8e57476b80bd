/*
 * Builds the theme settings screen from an XML resource and wires up its preferences. A rotation
 * toggle follows the system auto-rotate setting through a content observer that is registered here
 * and unregistered in onDestroy. An icon-theme entry shows the current theme's icon and name. An
 * icon-shape list turns each chosen shape into a theme package that it stores through
 * FavoriteStore. Clicking the icon-theme entry sets isWaitForResume, so the next onResume rereads
 * the theme name and puts it in the summary.
 */
package com.gn8.launcher.setting.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;

import com.gn8.launcher.LauncherApplication;
import com.gn8.launcher.Utilities;
import com.gn8.launcher.colorpicker.ColorPickerPreference;
import com.gn8.launcher.setting.SettingsActivity;
import com.gn8.launcher.setting.pref.CheckBoxPreference;
import com.gn8.launcher.setting.pref.CustomPreference;
import com.kk.preferencelib.preferences.SummaryListPreference;
import com.welrovan.theme.FavoriteStore;

import launcher.launcher.note.R;

public class ThemePreFragment extends SettingPreFragment {
    private static final String TAG = ThemePreFragment.class.getName();
    private ColorPickerPreference pref_drawer_main_color;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_theme);

        final ContentResolver resolver = getActivity().getContentResolver();
        Preference rotationPref = findPreference("pref_allowRotation");
        if (getResources().getBoolean(R.bool.allow_rotation)) {
            // Rotation is already allowed, so the setting is not needed.
            getPreferenceScreen().removePreference(rotationPref);
        } else {
            // Start observing for changes on the rotation setting.
            mRotationLockObserver = new SystemDisplayRotationLockObserver(rotationPref, resolver);
            // Passing false for notifyForDescendants means only changes to this exact settings URI
            // reach the observer.
            resolver.registerContentObserver(Settings.System.getUriFor(
                    Settings.System.ACCELEROMETER_ROTATION), false,
                    mRotationLockObserver);
            // The observer only fires on later changes, so it is called once by hand to apply the
            // current system value to the preference straight away.
            mRotationLockObserver.onChange(true);

            rotationPref.setDefaultValue(Utilities.getAllowRotationDefaultValue(getActivity()));
        }

        pref_icon_theme = (CustomPreference) findPreference("pref_icon_theme");
        if (pref_icon_theme != null) {
            pref_icon_theme.setOnPreferenceVisibleListener(new CustomPreference.OnPreferenceVisibleListener() {

                @Override
                public boolean onPreferenceVisible() {
                    // A new ImageView is built every time the row's view is produced;
                    // setWidgetLayout clears the widget frame first, so the frame holds only the
                    // newest icon.
                    ImageView image = new ImageView(mContext);
                    String packageName = FavoriteStore.getThemePackage(mContext);
                    try {
                        // The built-in theme packages use the launcher's own icon, and any other
                        // package name is looked up as an installed app. If that app is missing,
                        // the exception is caught and an empty ImageView is still placed in the
                        // widget frame.
                        if (TextUtils.equals(packageName, "com.oro.launcher.o")
                                || TextUtils.equals(packageName, "com.oro.launcher.o.round")
                                || TextUtils.equals(packageName, "com.oro.launcher.o.teardrop")
                                || TextUtils.equals(packageName, "com.oro.launcher.o.s8")
                                || TextUtils.equals(packageName, "com.oro.launcher.o.s8_no_unity")
                                || TextUtils.equals(packageName, "com.oro.launcher.o.ios")
                                || TextUtils.equals(packageName, "com.oro.launcher.o.square")
                                || TextUtils.equals(packageName, "com.oro.launcher.Native")
                                || TextUtils.equals(packageName, "com.oro.launcher.color_theme")
                        ) {
                            image.setImageResource(R.mipmap.ic_launcher_home);
                        } else {
                            image.setImageDrawable(mContext.getPackageManager().getApplicationIcon(packageName));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    pref_icon_theme.setWidgetLayout(image);
                    // CustomPreference.getView does not read this return value.
                    return true;
                }
            });
            pref_icon_theme.setSummary(FavoriteStore.getThemeName(mContext));
            pref_icon_theme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Refresh the theme summary when the user comes back.
                    isWaitForResume = true;
                    // Returning false leaves the click unconsumed, so the preference's default
                    // click handling still runs after the flag is set.
                    return false;
                }
            });
        }


        pref_icon_packs = findPreference("pref_icon_packs");
        if (pref_icon_packs != null) {
            pref_icon_packs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning false leaves the click to the preference's default handling.
                    return false;
                }
            });
        }

        pref_icon_base_color = (ColorPickerPreference) findPreference("pref_icon_base_color");
        pref_enable_color_mode = (CheckBoxPreference) findPreference("pref_enable_color_mode");
        pref_desktop_main_color = (ColorPickerPreference) findPreference("pref_desktop_main_color");


        pref_drawer_main_color = (ColorPickerPreference) findPreference("pref_drawer_main_color");

        pref_side_screen_main_color = (ColorPickerPreference) findPreference("pref_drawer_main_color");

        SummaryListPreference prefIcon = (SummaryListPreference) findPreference("pref_override_icon_shape");
        if (prefIcon != null) {
            prefIcon.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Each shape label maps to one theme package; for example "Circle" stores the
                    // round package. "Use system default" picks a package from the build flags and
                    // stores nothing if none of the four flags is set. An unrecognised label
                    // stores nothing, but the change is still accepted.
                    if (TextUtils.equals("Use system default", (CharSequence) newValue)) {
                        if (Utilities.IS_O_LAUNCHER || Utilities.IS_P_LAUNCHER)
                            FavoriteStore.setThemePackage(LauncherApplication.getContext(), "com.oro.launcher.o");
                        else if (Utilities.IS_GN8_LAUNCHER || Utilities.IS_GS8_LAUNCHER)
                            FavoriteStore.setThemePackage(LauncherApplication.getContext(), "com.oro.launcher.o.s8");
                    } else if (TextUtils.equals("Square", (CharSequence) newValue)) {
                        FavoriteStore.setThemePackage(LauncherApplication.getContext(), "com.oro.launcher.o.square");
                    } else if (TextUtils.equals("Circle", (CharSequence) newValue)) {
                        FavoriteStore.setThemePackage(LauncherApplication.getContext(), "com.oro.launcher.o.round");
                    } else if (TextUtils.equals("Squircle", (CharSequence) newValue)) {
                        FavoriteStore.setThemePackage(LauncherApplication.getContext(), "com.oro.launcher.o.s8");
                    } else if (TextUtils.equals("Teardrop", (CharSequence) newValue)) {
                        FavoriteStore.setThemePackage(LauncherApplication.getContext(), "com.oro.launcher.o.teardrop");
                    }

                    // Returning true lets the list preference persist the new value whichever
                    // branch ran.
                    return true;
                }
            });
        }
        Activity activity = getActivity();
        if (activity instanceof SettingsActivity) {
            // The color-mode checkbox is routed through setupPrimePreferenceClick only when the
            // hosting SettingsActivity reports isCharge() as false; under any other host activity
            // it is left alone.
            final boolean charge = (((SettingsActivity) activity).isCharge());
            if (!charge) {
                SettingsActivity.setupPrimePreferenceClick(activity, pref_enable_color_mode);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer exists only when the allow_rotation resource was false, so on other builds
        // there is nothing to unregister.
        if (mRotationLockObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mRotationLockObserver);
            mRotationLockObserver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the refresh, so one click on the theme entry causes at most
        // one summary update.
        if (isWaitForResume) {
            isWaitForResume = false;
            if (pref_icon_theme != null) {
                pref_icon_theme.setSummary(FavoriteStore.getThemeName(mContext));
            }
        }
    }

    private SystemDisplayRotationLockObserver mRotationLockObserver;
    CustomPreference pref_icon_theme;
    private ColorPickerPreference pref_icon_base_color;
    private ColorPickerPreference pref_side_screen_main_color;
    private CheckBoxPreference pref_enable_color_mode;
    private ColorPickerPreference pref_desktop_main_color;
    private Preference pref_icon_packs;
    /**
     * Set by the icon-theme click listener and consumed by onResume.
     */
    boolean isWaitForResume;

    /**
     * Content observer which listens for system auto-rotate setting changes, and enables/disables the
     * launcher rotation setting accordingly.
     */
    static final class SystemDisplayRotationLockObserver extends ContentObserver {

        private final Preference mRotationPref;
        private final ContentResolver mResolver;

        public SystemDisplayRotationLockObserver(Preference rotationPref, ContentResolver resolver) {
            // new Handler() binds to the looper of the constructing thread; onCreate runs on the
            // main thread, so onChange is delivered there, where touching the preference is
            // allowed.
            super(new Handler());
            mRotationPref = rotationPref;
            mResolver = resolver;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Once the system-setting is turned on, enable auto-rotation.
            boolean enabled = Settings.System.getInt(mResolver,
                    Settings.System.ACCELEROMETER_ROTATION, 1) == 1;
            mRotationPref.setEnabled(enabled);
            mRotationPref.setSummary(enabled ? R.string.allow_rotation_desc :
                    R.string.allow_rotation_blocked_desc);
        }
    }
}
