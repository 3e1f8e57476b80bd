/*
 * Loads the security and privacy screen and makes two of its entries open the app chooser, each
 * with its own request code so the results can be told apart.
 */
package com.gn8.launcher.setting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.gn8.launcher.setting.AppChooserActivity;

import launcher.launcher.note.R;

/** Security and privacy settings: the chosen apps (request 68) and the apps hidden from guests (71). */
public class CommonSecurityAndPrivacyPreFragment extends SettingPreFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_security_privacy);
        chooseAppsOnClick("pref_common_select_apps", 68);
        chooseAppsOnClick("pref_common_hidden_apps_guest", 71);
    }

    private void chooseAppsOnClick(String key, final int requestCode) {
        // Both keys must exist in preference_security_privacy, because findPreference returns null
        // for an unknown key.
        findPreference(key).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The chooser is started from the activity, so its result goes to the activity's
                // onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(new Intent(getActivity(), AppChooserActivity.class), requestCode);
                return true;
            }
        });
    }
}
