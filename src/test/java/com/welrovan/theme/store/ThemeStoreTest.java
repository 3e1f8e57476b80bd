/*
 * Tests the theme store screens. These are the tab host that forwards to a tab, the theme grid of
 * built-in and online themes, favourites kept in FavoriteStore, applying and downloading themes,
 * the label list, and the preview fallback for missing or bad images. Host.server() runs before
 * each test, and grid() is the way tests get a populated ThemeTabActivity. cell() asks the adapter
 * for a new view on every call, so reading a cell also runs the adapter's binding code.
 */
package com.welrovan.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.theme.FavoriteStore;
import com.welrovan.theme.R;
import com.welrovan.theme.store.adapter.ThemePreviewAdapter;
import com.welrovan.theme.store.bean.ThemeItem;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import launcher.launcher.note.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeStoreTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.server();
    }

    /** The theme grid after the config service ran against the stand-in server. */
    private ThemeTabActivity grid(Intent intent) throws Exception {
        ThemeTabActivity activity = Robolectric.buildActivity(ThemeTabActivity.class, intent).setup().get();
        Host.runStartedServices();
        return activity;
    }

    private static View cell(ThemeTabActivity activity, int position) {
        // Passing null as convertView makes the adapter inflate and bind a new cell, and the
        // favourite-count loop below depends on that binding running.
        return activity.grid.getAdapter().getView(position, null, activity.grid);
    }

    private static int color(ImageView view) {
        // Reads the top-left pixel of the preview bitmap and assumes the preview drawable is a
        // BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void storeOpensOnTheNamedTabOrTheFirst() {
        // Starting the store from the application context with the WALLPAPER tab adds
        // FLAG_ACTIVITY_NEW_TASK. The host then finishes during create after starting
        // ThemeTabActivity.
        KKStoreTabHostActivity.start(app, "WALLPAPER", true);
        Intent host = shadowOf(app).getNextStartedActivity();
        assertTrue((host.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(Robolectric.buildActivity(KKStoreTabHostActivity.class, host).create().get().isFinishing());
        assertEquals(ThemeTabActivity.class.getName(), nextStarted());
        // A "LABEL" tab name sends the host to NewThemeTabActivity instead.
        Robolectric.buildActivity(KKStoreTabHostActivity.class,
                new Intent().putExtra(KKStoreTabHostActivity.EXTRA_TAB, "LABEL")).create();
        assertEquals(NewThemeTabActivity.class.getName(), nextStarted());
    }

    @Test
    public void gridShowsBuiltInThenOnlineThemesAndInstalledOnesCountAsInstalled() throws Exception {
        PackageInfo meadow = new PackageInfo();
        meadow.packageName = "com.welrovan.theme.meadow";
        // The installed meadow package is expected to make its entry count as installed, which the
        // check that index 9 is not online relies on.
        shadowOf(app.getPackageManager()).installPackage(meadow);
        ThemeTabActivity activity = grid(new Intent());
        assertEquals(12, activity.grid.getAdapter().getCount());
        ThemeItem first = (ThemeItem) activity.grid.getAdapter().getItem(0);
        assertEquals("S8", first.name);
        assertFalse(first.isOnlineTheme);
        ThemeItem aurora = (ThemeItem) activity.grid.getAdapter().getItem(8);
        assertEquals("Aurora", aurora.name);
        assertTrue(aurora.isOnlineTheme);
        assertEquals("http://themes.example/previews/aurora.png", aurora.previewUrl);
        assertFalse(((ThemeItem) activity.grid.getAdapter().getItem(9)).isOnlineTheme);

        // Cell 7, the built-in "Native" theme, shows its preview bitmap, and cell 8 shows Aurora's
        // favourite count of 128 from the online data.
        View cell = cell(activity, 7);
        assertEquals("Native", ((TextView) cell.findViewById(R.id.theme_title)).getText().toString());
        assertEquals(0xFFE53935, color(cell.findViewById(R.id.theme_preview_image)));
        assertEquals("128", ((TextView) cell(activity, 8).findViewById(R.id.favorite_count)).getText().toString());
    }

    @Test
    public void starTogglesFavouriteAndStrayCountsAreReset() throws Exception {
        ThemeTabActivity activity = grid(new Intent());
        View cell = cell(activity, 8);
        // Tapping the star raises the shown count by one and records Aurora as a favourite with
        // count 129, and a second tap undoes both.
        cell.findViewById(R.id.favorite_layout).performClick();
        assertEquals("129", ((TextView) cell.findViewById(R.id.favorite_count)).getText().toString());
        assertTrue(FavoriteStore.isFavorite(app, "Aurora"));
        assertTrue(FavoriteStore.getFavoriteThemes(app).contains("Aurora"));
        assertEquals(129, FavoriteStore.getFavoriteCount(app, "Aurora", 0));
        cell.findViewById(R.id.favorite_layout).performClick();
        assertEquals("128", ((TextView) cell.findViewById(R.id.favorite_count)).getText().toString());
        assertFalse(FavoriteStore.getFavoriteThemes(app).contains("Aurora"));

        // Each pair is a stored count and the count expected after a reload and rebind, with 128
        // as the online figure. 129, one above it, is kept, while 130 and 127 are both reset to
        // 128.
        int[][] storedShown = {{129, 129}, {130, 128}, {127, 128}};
        for (int[] pair : storedShown) {
            FavoriteStore.setFavoriteCount(app, "Aurora", pair[0]);
            activity.loadThemes();
            // The returned view is not used, and building it only serves to run the bind that
            // checks the stored count.
            cell(activity, 8);
            assertEquals(pair[1], FavoriteStore.getFavoriteCount(app, "Aurora", 0));
        }
    }

    @Test
    public void previewAppliesInstalledThemesAndOpensDownloadForOnlineOnes() throws Exception {
        ThemeTabActivity activity = grid(new Intent());
        // Tapping the preview of built-in cell 3 applies that theme at once, storing its package
        // and name.
        cell(activity, 3).findViewById(R.id.theme_preview_image).performClick();
        assertEquals("com.oro.launcher.o.round", FavoriteStore.getThemePackage(app));
        assertEquals("Android O Round", FavoriteStore.getThemeName(app));

        // An online theme's preview opens ThemeDownloadActivity. Its page shows the theme name as
        // the first child, and the third child starts a view of the theme's store listing.
        cell(activity, 8).findViewById(R.id.theme_preview_image).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeDownloadActivity.class.getName(), download.getComponent().getClassName());
        ThemeDownloadActivity downloadPage = Robolectric.buildActivity(ThemeDownloadActivity.class, download).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) downloadPage.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Aurora", ((TextView) page.getChildAt(0)).getText().toString());
        page.getChildAt(2).performClick();
        assertEquals("market://details?id=com.welrovan.theme.aurora",
                shadowOf(downloadPage).getNextStartedActivity().getDataString());
    }

    @Test
    public void labelsListAndALabelOpensItsThemes() throws Exception {
        NewThemeTabActivity activity = Robolectric.buildActivity(NewThemeTabActivity.class).setup().get();
        Host.runStartedServices();
        assertEquals(9, activity.list.getAdapter().getItemCount());
        // Measuring and laying out the RecyclerView by hand creates view holders, without which
        // findViewHolderForAdapterPosition returns null.
        activity.list.measure(0, 0);
        activity.list.layout(0, 0, 400, 2000);
        // Finding "Blue" in the activity's own labels list keeps the position in step with the
        // adapter's order.
        int blue = activity.labels.indexOf("Blue");
        activity.list.findViewHolderForAdapterPosition(blue).itemView.findViewById(R.id.label_icon).performClick();
        Intent themes = shadowOf(activity).getNextStartedActivity();
        assertEquals("Blue", themes.getStringExtra(ThemeTabActivity.EXTRA_LABEL));
        // The label's intent carries the label extra, and the grid built from it holds two themes
        // with "Tide" second.
        ThemeTabActivity grid = grid(themes);
        assertEquals(2, grid.grid.getAdapter().getCount());
        assertEquals("Tide", ((ThemeItem) grid.grid.getAdapter().getItem(1)).name);
    }

    @Test
    public void previewFallsBackToThePlaceholderAndDropsAnUndecodableFile() throws Exception {
        ThemeTabActivity activity = grid(new Intent());
        // One item has no package and one points to a preview file that is not an image, and both
        // must show the placeholder fill.
        ThemeItem noPackage = new ThemeItem();
        File broken = new File(app.getFilesDir(), "broken.png");
        try (FileWriter out = new FileWriter(broken)) {
            out.write("not an image");
        }
        ThemeItem brokenFile = new ThemeItem();
        brokenFile.packageName = app.getPackageName();
        brokenFile.previewPath = broken.getPath();
        for (ThemeItem item : new ThemeItem[]{noPackage, brokenFile}) {
            item.name = "x";
            BaseAdapter adapter = new ThemePreviewAdapter(activity, Collections.singletonList(item));
            View cell = adapter.getView(0, null, activity.grid);
            assertEquals(0xFF9E9E9E, color(cell.findViewById(R.id.theme_preview_image)));
        }
        // The undecodable preview file is expected to be deleted once binding failed to decode it.
        assertFalse(broken.exists());
    }
}
