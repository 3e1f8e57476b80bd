/*
 * Tests the security and privacy settings screen and the app chooser it opens. open() builds
 * CommonSecurityAndPrivacyPrefActivity and returns its preference fragment by tag. choose() clicks
 * an entry, takes the for-result request that click started, and feeds back a result code plus an
 * optional "intent_key_apps" string, so tests can read what landed in default SharedPreferences.
 * The chooser test builds AppChooserActivity directly over two launcher activities registered with
 * the shadow package manager. The last test covers the toolbar title, the up arrow as the fragment
 * back stack changes, and the home item.
 */
package com.gn8.launcher.setting.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gn8.launcher.setting.AppChooserActivity;
import com.gn8.launcher.setting.data.SettingData;

import launcher.launcher.note.Host;
import launcher.launcher.note.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SecurityPrivacyTest {
    /**
     * Set by open(), and choose() and the tests read it afterwards, so open() must run first in
     * each test that uses it.
     */
    private CommonSecurityAndPrivacyPrefActivity activity;

    private PreferenceFragment open() {
        activity = Robolectric.buildActivity(CommonSecurityAndPrivacyPrefActivity.class).setup().get();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
    }

    /**
     * Calls open() each time, so two calls in one test use two separate activities that share one
     * default preference file. Returns the request so callers can check its code and target.
     * Passing null for apps sends back no data intent at all.
     */
    private ShadowActivity.IntentForResult choose(String key, int resultCode, String apps) {
        Host.click(open(), key);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode,
                apps == null ? null : new Intent().putExtra("intent_key_apps", apps));
        return request;
    }

    /**
     * Reads the application's default preferences, which is where the results returned to the
     * screen are expected to be stored.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsToolbarAndBothEntries() {
        PreferenceFragment fragment = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.security_and_privacy), toolbar.getTitle());
        assertEquals(toolbar.getTitle(), activity.getSupportActionBar().getTitle());
        // Exactly two entries are on the screen, and these are the two keys that choose() clicks
        // in the tests below.
        assertEquals(2, fragment.getPreferenceScreen().getPreferenceCount());
        assertEquals(activity.getString(R.string.select_apps), fragment.findPreference("pref_common_select_apps").getTitle());
    }

    @Test
    public void entriesStartTheChooserAndStoreWhatItReturns() {
        // The apps string "a;b" is expected back unchanged under the preference key, so the stored
        // value is the extra exactly as returned.
        ShadowActivity.IntentForResult request = choose("pref_common_select_apps", Activity.RESULT_OK, "a;b");
        // The two entries use different request codes, 68 here and 71 below, and each result is
        // stored under its own key.
        assertEquals(68, request.requestCode);
        assertEquals(AppChooserActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("a;b", prefs().getString(SettingData.PREF_COMMON_SELECT_APPLICATION, null));

        request = choose("pref_common_hidden_apps_guest", Activity.RESULT_OK, "c");
        assertEquals(71, request.requestCode);
        assertEquals("c", prefs().getString(SettingData.PREF_COMMON_HIDDEN_APPS_GUEST_MODE, null));
    }

    @Test
    public void selectionIsStoredWhateverTheResultButHiddenAppsOnlyOnOk() {
        // A cancelled result still stores the selection "x", while the same cancel on the
        // hidden-apps entry leaves that key unset, so null is read back.
        choose("pref_common_select_apps", Activity.RESULT_CANCELED, "x");
        assertEquals("x", prefs().getString(SettingData.PREF_COMMON_SELECT_APPLICATION, null));
        choose("pref_common_hidden_apps_guest", Activity.RESULT_CANCELED, "y");
        assertNull(prefs().getString(SettingData.PREF_COMMON_HIDDEN_APPS_GUEST_MODE, null));
    }

    @Test
    public void chooserReturnsTheCheckedLaunchableApps() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String app : new String[]{"com.example.mail", "com.example.maps"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Main";
            info.nonLocalizedLabel = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class).setup().get();
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        // Two registered apps give three rows, so the list holds one row beyond those apps. The
        // loop checks only the row whose item equals the maps package and unchecks the rest.
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            list.setItemChecked(i, "com.example.maps".equals(list.getAdapter().getItem(i)));
        }
        ((Button) root.getChildAt(1)).performClick();
        // The second child of the root is the button, and clicking it must set RESULT_OK, put only
        // the checked package in the extra and finish the chooser.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("com.example.maps", shadowOf(chooser).getResultIntent().getStringExtra("intent_key_apps"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void homeFinishesUpArrowFollowsBackStackAndTitleIsSet() {
        open();
        activity.setActionBarTitle("Privacy");
        assertEquals("Privacy", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());

        FragmentManager fragments = activity.getFragmentManager();
        // Pushing a plain Fragment onto the back stack must turn the home-as-up arrow on, and
        // popping it must turn the arrow off again.
        fragments.beginTransaction().replace(R.id.fragment_container, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        fragments.popBackStackImmediate();
        assertFalse((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // With the back stack empty again, the home item finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
