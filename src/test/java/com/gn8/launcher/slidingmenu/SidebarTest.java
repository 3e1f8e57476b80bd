/*
 * Checks that SidebarActivity shows a view with id sidebar_root. It also checks that removing the
 * SampleListFragment held in the content container takes that view off its parent and clears the
 * view held by the fragment's sidebarView.
 */
package com.gn8.launcher.slidingmenu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import launcher.launcher.note.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SidebarTest {
    @Test
    public void hostShowsTheSidebarAndDestroyingTheFragmentReleasesIt() {
        SidebarActivity activity = Robolectric.buildActivity(SidebarActivity.class).setup().get();
        View sidebar = activity.findViewById(R.id.sidebar_root);
        assertNotNull(sidebar);
        SampleListFragment fragment = (SampleListFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // commitNow runs the removal synchronously, so the asserts below already see the fragment
        // torn down.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertNull(sidebar.getParent());
        assertNull(fragment.sidebarView.getView());
    }
}
