/*
 * Hosts ChooseSourceFragment in the content area and implements its Callbacks, so the fragment can
 * report that the current source was tapped.
 */
package com.welrovan.auto.wallpaper.sources;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.welrovan.auto.wallpaper.api.R;

/** Shows the wallpaper source chooser. */
public class ChooseSourceActivity extends AppCompatActivity implements ChooseSourceFragment.Callbacks {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ChooseSourceFragment()).commit();
        }
    }

    /** The source tapped is already the wallpaper's source: says so. */
    @Override
    public void onCurrentSourceClicked() {
        Toast.makeText(this, R.string.source_in_use, Toast.LENGTH_SHORT).show();
    }
}
