package com.gn8.launcher.setting;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.gn8.launcher.setting.fragment.ThemePreFragment;

import launcher.launcher.note.R;

/** The launcher's settings screen: the theme settings below a toolbar. */
public class SettingsActivity extends AppCompatActivity {
    /** Billing is not part of this project: Prime reads as unpaid unless a test sets it. */
    static boolean sPrimePaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ThemePreFragment()).commit();
        }
    }

    /** Whether Prime has been paid for. */
    public boolean isCharge() {
        return sPrimePaid;
    }

    /** Makes a Prime preference refuse every change and tell the user that it is a Prime feature. */
    public static void setupPrimePreferenceClick(final Activity activity, Preference preference) {
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Toast.makeText(activity, R.string.prime_feature, Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }
}
