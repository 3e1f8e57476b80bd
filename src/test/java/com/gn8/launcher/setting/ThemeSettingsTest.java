/*
 * Robolectric tests of the launcher's theme settings screen. open() sets up SettingsActivity,
 * idles the main looper and returns the fragment in the fragment container; each test then checks
 * preferences, rows and dialogs through the Host helpers and the Robolectric shadows. Prime status
 * is a static flag that some tests turn on and the @After method turns off, so it cannot carry
 * over into the next test.
 */
package com.gn8.launcher.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gn8.launcher.Utilities;
import com.gn8.launcher.setting.fragment.ThemePreFragment;
import com.rey.material.widget.Switch;
import com.welrovan.theme.FavoriteStore;
import com.welrovan.theme.store.KKStoreTabHostActivity;
import com.welrovan.theme.store.util.ThemeUtil;

import launcher.launcher.note.Host;
import launcher.launcher.note.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsTest {
    /**
     * Set by open(); tests use it to reach the activity and to drive its lifecycle.
     */
    private ActivityController<SettingsActivity> controller;

    /**
     * setup() takes the activity through create, start and resume. The idle then runs work posted
     * during those steps before the fragment is looked up.
     */
    private PreferenceFragment open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void unpaid() {
        // Static state outlives the test instance, so it is reset after every test.
        SettingsActivity.sPrimePaid = false;
    }

    @Test
    public void showsToolbarAndTheEightThemeEntries() {
        // Expects the fragment to be ThemePreFragment, the toolbar title to be "Launcher Note",
        // and exactly eight entries on its preference screen.
        PreferenceFragment fragment = open();
        assertTrue(fragment instanceof ThemePreFragment);
        assertEquals("Launcher Note", ((Toolbar) controller.get().findViewById(R.id.toolbar)).getTitle());
        assertEquals(8, fragment.getPreferenceScreen().getPreferenceCount());
    }

    @Test
    public void rotationFollowsTheSystemSettingWhileOpen() {
        ContentResolver resolver = app().getContentResolver();
        // With system auto-rotate off, the default is expected to be false, and the entry disabled
        // with the blocked summary.
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        Preference rotation = open().findPreference("pref_allowRotation");
        assertFalse(Utilities.getAllowRotationDefaultValue(app()));
        assertFalse(rotation.isEnabled());
        assertEquals(app().getString(R.string.allow_rotation_blocked_desc), rotation.getSummary());

        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        // The change is announced on the setting's URI and the looper is idled, so any observer
        // the screen registered gets its callback before the checks.
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rotation.isEnabled());
        assertEquals(app().getString(R.string.allow_rotation_desc), rotation.getSummary());

        // After destroy, no observer may be left on that URI, which shows the screen unregisters
        // it.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(resolver).getContentObservers(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)).isEmpty());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void rotationIsOnByDefaultOnlyOnLargeScreens() {
        assertTrue(Utilities.getAllowRotationDefaultValue(app()));
    }

    @Test
    public void themeEntryShowsTheThemeOpensTheStoreAndFollowsTheAppliedTheme() {
        PreferenceFragment fragment = open();
        Preference theme = fragment.findPreference("pref_icon_theme");
        // With no theme stored, the summary is the built-in name of the default package.
        assertEquals("S8", theme.getSummary());
        View row = Host.row(fragment, "pref_icon_theme");
        ViewGroup frame = row.findViewById(android.R.id.widget_frame);
        // The row's widget frame is expected to hold an image as its first child.
        assertTrue(frame.getChildAt(0) instanceof ImageView);

        // Clicking the entry must start the store's tab host; getNextStartedActivity takes that
        // intent off the shadow's queue.
        Host.click(fragment, "pref_icon_theme");
        assertEquals(KKStoreTabHostActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Applying a theme stores its package, and the summary is expected to show that theme's
        // built-in name once the activity has paused and resumed.
        ThemeUtil.openTheme(app(), "com.oro.launcher.o.round");
        controller.pause().resume();
        assertEquals("Android O Round", theme.getSummary());

        // The icon packs entry is expected to open the tab host as well.
        Host.click(fragment, "pref_icon_packs");
        assertEquals(KKStoreTabHostActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachIconShapeSetsItsThemePackage() {
        PreferenceFragment fragment = open();
        // The expected package for each icon-shape dialog item, by index. Items 0 and 3 map to the
        // same package.
        String[] packages = {"com.oro.launcher.o.s8", "com.oro.launcher.o.square", "com.oro.launcher.o.round",
                "com.oro.launcher.o.s8", "com.oro.launcher.o.teardrop"};
        String[] shapes = app().getResources().getStringArray(R.array.icon_shape_entries);
        // Each pass first stores "none", so the check sees only what the click on item i wrote,
        // even where two items share a package.
        for (int i = packages.length - 1; i >= 0; i--) {
            FavoriteStore.setThemePackage(app(), "none");
            Host.click(fragment, "pref_override_icon_shape");
            // clickOnItem picks item i of the latest dialog, and the idle runs anything the click
            // posted.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            // The shape's entry text serves as the failure message and as the expected summary.
            assertEquals(shapes[i], packages[i], FavoriteStore.getThemePackage(app()));
            assertEquals(shapes[i], fragment.findPreference("pref_override_icon_shape").getSummary());
        }
    }

    @Test
    public void unpaidColorModeRefusesAndSaysItIsPrime() {
        PreferenceFragment fragment = open();
        // When unpaid, clicking colour mode shows the prime toast and leaves both the preference
        // and the stored value off.
        Host.click(fragment, "pref_enable_color_mode");
        assertEquals(app().getString(R.string.prime_feature), ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBoxPreference) fragment.findPreference("pref_enable_color_mode")).isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("pref_enable_color_mode", false));
        Switch toggle = Host.row(fragment, "pref_enable_color_mode").findViewById(android.R.id.checkbox);
        // Clicking the row's switch directly must not turn it on either.
        toggle.performClick();
        assertFalse(toggle.isChecked());
    }

    @Test
    public void paidColorModeTogglesFromRowAndSwitch() {
        // Set before open(), so the flag is already on when the screen is built.
        SettingsActivity.sPrimePaid = true;
        PreferenceFragment fragment = open();
        CheckBoxPreference mode = (CheckBoxPreference) fragment.findPreference("pref_enable_color_mode");
        // One click on the row turns the mode on and stores true; the row's switch and summary are
        // expected to follow.
        Host.click(fragment, "pref_enable_color_mode");
        assertTrue(mode.isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("pref_enable_color_mode", false));
        assertEquals(app().getString(R.string.color_mode_on), mode.getSummaryOn());
        View row = Host.row(fragment, "pref_enable_color_mode");
        Switch toggle = row.findViewById(android.R.id.checkbox);
        assertTrue(toggle.isChecked());
        assertEquals(app().getString(R.string.color_mode_on),
                ((android.widget.TextView) row.findViewById(android.R.id.summary)).getText().toString());

        // A click on the switch itself turns the mode back off.
        toggle.performClick();
        assertFalse(mode.isChecked());

        // A listener that returns false rejects every change, so a further switch click must leave
        // both the switch and the preference unchecked.
        mode.setOnPreferenceChangeListener((preference, value) -> false);
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertFalse(mode.isChecked());
    }

    @Test
    public void colorEntriesFollowColorModeAndStoreThePickedColor() {
        SettingsActivity.sPrimePaid = true;
        PreferenceFragment fragment = open();
        Preference desktop = fragment.findPreference("pref_desktop_main_color");
        // Colour entries stay disabled until colour mode is on, even for a paid user.
        assertFalse(desktop.isEnabled());
        Host.click(fragment, "pref_enable_color_mode");
        assertTrue(desktop.isEnabled());

        Host.click(fragment, "pref_desktop_main_color");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the third item of the colour dialog. Its colour int must be stored under the
        // entry's key and its name must become the summary.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(0xFF4CAF50, PreferenceManager.getDefaultSharedPreferences(app())
                .getInt("pref_desktop_main_color", 0));
        assertEquals("Green", desktop.getSummary());
    }
}
