/*
 * Hosts SampleListFragment in the content area. It is added only on first creation, because after
 * recreation the fragment manager restores the existing fragment.
 */
package com.gn8.launcher.slidingmenu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** Shows the sidebar fragment. */
public class SidebarActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SampleListFragment()).commit();
        }
    }
}
