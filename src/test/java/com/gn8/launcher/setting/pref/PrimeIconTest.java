/*
 * Checks that the icon on the color-mode preference row plays its animation once the settings
 * screen is shown. The test builds SettingsActivity and drains the main looper so the fragment's
 * rows exist. It then finds the icon view on the row keyed "pref_enable_color_mode" and hooks a
 * listener onto the icon's animator set. Finally it advances the looper clock 2.5 seconds and
 * expects the animator set to have reported its end.
 */
package com.gn8.launcher.setting.pref;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Looper;
import android.preference.PreferenceFragment;

import com.gn8.launcher.setting.SettingsActivity;

import java.time.Duration;

import launcher.launcher.note.Host;
import launcher.launcher.note.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PrimeIconTest {
    /**
     * A screen height of 800dp is configured for this test, and the first assertion below needs
     * the icon to be attached to the window at that size.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void primeEntryIconPulsesOnTheScreen() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
        AnimPreferenceImageView icon = Host.row(fragment, "pref_enable_color_mode").findViewById(android.R.id.icon);
        assertTrue(icon.isAttachedToWindow());
        // A one-element array lets the anonymous listener set a flag that the test method reads
        // afterwards.
        final boolean[] played = {false};
        icon.mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                played[0] = true;
            }
        });
        // The paused looper's clock is advanced rather than waited on, so if the set ends after
        // 2500 ms of simulated time, played stays false and the test fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(played[0]);
    }
}
