/*
 * Hosts CommonSecurityAndPrivacyPreFragment inside the shared settings layout, with the toolbar
 * acting as the action bar. App-picker results for request codes 68 and 71 arrive in
 * onActivityResult, and the returned "intent_key_apps" string is stored through SettingData.
 * Analytics are told about each pause and resume. The Up arrow is shown only while the fragment
 * back stack is non-empty, and pressing Home finishes the activity.
 */
package com.gn8.launcher.setting.pref;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.analytics.core.AnalyticsAgent;
import com.gn8.launcher.setting.data.SettingData;
import com.gn8.launcher.setting.fragment.CommonSecurityAndPrivacyPreFragment;
import com.gn8.launcher.setting.fragment.SettingPreFragment;

import launcher.launcher.note.R;

public class CommonSecurityAndPrivacyPrefActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    public static void startPrefActivity(Context context) {
        Intent pref = new Intent(context, CommonSecurityAndPrivacyPrefActivity.class);
        context.startActivity(pref);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 68 stores the selection whenever data is present, whatever the result code, and any
        // exception from storing is only printed. Code 71 is stored only when the result is
        // RESULT_OK.
        if (requestCode == 68) {
            if (data != null) {
                String select =  data.getStringExtra("intent_key_apps");
                try {
                    SettingData.setCommonSelectApplication(this, select);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 71 && resultCode == RESULT_OK) {
            String apps = data.getStringExtra("intent_key_apps");
            SettingData.setCommonSetHiddenAppsForGuestMode(this, apps);
        }
        // The superclass still receives every result, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.settings_activity);
        this.mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.mToolbar);
        this.topLevelPreferences = new CommonSecurityAndPrivacyPreFragment();
        // The fragment is added under the tag "SETTINGS_FRAGMENT" in the fragment_container view
        // of settings_activity.
        this.getFragmentManager().beginTransaction().add(R.id.fragment_container, this.topLevelPreferences, "SETTINGS_FRAGMENT").commit();

        // Example: after one fragment is pushed, the count is 1 and the Up arrow shows; popping it
        // back to 0 hides the arrow again.
        this.getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                ActionBar actionBar;
                if ((actionBar = CommonSecurityAndPrivacyPrefActivity.this.getSupportActionBar()) != null) {
                    actionBar.setDisplayHomeAsUpEnabled(getFragmentManager().getBackStackEntryCount() > 0);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Home finishes the whole activity instead of popping the fragment back stack.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
    }

    private SettingPreFragment topLevelPreferences = null;

    public final void setActionBarTitle(String title) {
        // mToolbar is assigned only in onCreate, so a title set earlier than that is dropped.
        if (this.mToolbar != null) {
            this.mToolbar.setTitle(title);
        }
    }
}
