/*
 * Tests the wallpaper source chooser end to end. That covers the source rows read from the Room
 * database, the highlighted form kept in default preferences, the change-every checkbox, storage
 * permission requests, refreshing from the online and gallery sources, the store button and
 * container padding. Each test calls open() to build ChooseSourceActivity and fetch its
 * ChooseSourceFragment, and helpers read title colors, the current source and the centre pixel of
 * a wallpaper. Host.server() runs before every test, and Host.runStartedServices() is called after
 * actions whose results the test then checks. Native graphics mode gives real pixels when
 * wallpapers are encoded and decoded.
 */
package com.welrovan.auto.wallpaper.sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welrovan.auto.wallpaper.api.R;
import com.welrovan.auto.wallpaper.featuredart.FeaturedArtSource;
import com.welrovan.auto.wallpaper.gallery.GalleryArtSource;
import com.welrovan.auto.wallpaper.gallery.GallerySettingsActivity;
import com.welrovan.auto.wallpaper.room.MuzeiDatabase;
import com.welrovan.auto.wallpaper.room.Source;
import com.welrovan.theme.store.KKStoreTabHostActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import launcher.launcher.note.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoWallpaperTest {
    /**
     * Both storage permissions are granted together whenever a test lets a permission request
     * succeed.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * This is the title color of the row whose form matches the stored preference, and the other
     * rows' titles are expected to be white.
     */
    private static final int SELECTED = Color.parseColor("#86ffab");
    private Application app;
    private SharedPreferences prefs;
    private ChooseSourceActivity activity;
    private ChooseSourceFragment fragment;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Host.server();
    }

    private void open() {
        activity = Robolectric.buildActivity(ChooseSourceActivity.class).setup().get();
        // Idling the main looper lets posted work from the database reach the fragment before the
        // tests inspect its rows.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (ChooseSourceFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private int titleColor(int index) {
        return ((TextView) fragment.sourceViews.get(index).rootView.findViewById(R.id.source_title)).getCurrentTextColor();
    }

    private String current() {
        // Gives the class name of the source the database marks as current, which shows whether a
        // tap or the checkbox switched sources.
        return MuzeiDatabase.getInstance(app).sourceDao().getCurrentSource().getValue().componentName.getClassName();
    }

    private void grantStorage(int requestCode) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the low 16 bits are compared, because a request made from a support fragment
        // carries extra bits above them. Code 1 comes from the change-every checkbox and code 3
        // from the photos button.
        assertEquals(requestCode, request.requestCode & 0xffff);
        shadowOf(app).grantPermissions(STORAGE);
        // Delivering the result by hand, with both permissions granted, lets the fragment continue
        // the action that asked for them.
        activity.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    private int wallpaperColor(int which) {
        Bitmap wallpaper = android.graphics.BitmapFactory.decodeFileDescriptor(
                WallpaperManager.getInstance(app).getWallpaperFile(which).getFileDescriptor());
        // Samples the centre pixel of the decoded wallpaper file, which a test then compares with
        // the color it expects.
        return wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
    }

    private void refreshEndsWhenTheWallpaperChanged() {
        // The wallpaper-changed broadcast ends a refresh, so the photos button comes back and the
        // progress bar is hidden.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fragment.photosButton.getVisibility());
        assertEquals(View.GONE, fragment.progressBar.getVisibility());
    }

    @Test
    public void showsBothSourcesFeaturedFirstWithTheStoredFormHighlighted() {
        open();
        // The two rows are featured art at index 0 and the gallery source at index 1. With no
        // stored form, featured art is highlighted and its lockscreen container is hidden.
        assertEquals(2, fragment.sourceViews.size());
        assertEquals("Featured art", fragment.sourceViews.get(0).source.label);
        assertEquals(SELECTED, titleColor(0));
        assertEquals(Color.WHITE, titleColor(1));
        assertEquals(View.GONE, fragment.sourceViews.get(0).lockscreenContainer.getVisibility());
        // Storing "Form my photos" and rebuilding the screen moves the highlight to index 1, so
        // the highlight follows the preference.
        prefs.edit().putString("pref_change_wallpaper_form", "Form my photos").commit();
        open();
        assertEquals(SELECTED, titleColor(1));
        assertEquals(Color.WHITE, titleColor(0));
    }

    @Test
    public void viewMadeAgainShowsTheSourcesAgain() {
        open();
        // Detaching and reattaching destroys and recreates the fragment's view, and the new view
        // must still show the rows and the highlight.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(SELECTED, titleColor(0));
    }

    @Test
    public void aSingleSourceIsShownAndCanBeTapped() {
        // Deleting the gallery row leaves one source. Selecting featured art makes it current, so
        // that single row is shown, and tapping it keeps it highlighted.
        MuzeiDatabase.getInstance(app).getWritableDatabase().delete("sources", "component_name = ?",
                new String[]{new ComponentName(app, GalleryArtSource.class).flattenToShortString()});
        SourceManager.selectSource(app, new ComponentName(app, FeaturedArtSource.class));
        open();
        assertEquals(1, fragment.sourceViews.size());
        fragment.sourceViews.get(0).iconView.performClick();
        assertEquals(SELECTED, titleColor(0));
    }

    @Test
    public void tapStoresTheFormAndSwitchesTheSourceOnlyWhileChangeEveryIsOn() {
        open();
        // With change-every off, a tap only writes the form and moves the highlight, and the
        // current source stays featured art.
        fragment.sourceViews.get(1).iconView.performClick();
        assertEquals("Form my photos", prefs.getString("pref_change_wallpaper_form", null));
        assertEquals(SELECTED, titleColor(1));
        assertEquals(FeaturedArtSource.class.getName(), current());

        // With change-every on, the same tap also selects the gallery source in the database, so
        // only the second row is marked selected.
        prefs.edit().putBoolean("pref_change_wallpaper_every", true).commit();
        fragment.sourceViews.get(1).iconView.performClick();
        assertEquals(GalleryArtSource.class.getName(), current());
        List<Source> sources = MuzeiDatabase.getInstance(app).sourceDao().getSources().getValue();
        assertFalse(sources.get(0).selected);
        assertTrue(sources.get(1).selected);
    }

    @Test
    public void changeEveryAsksForStorageThenSwitchesToTheFormsSource() throws Exception {
        open();
        // Checking the box stores the flag at once and asks for storage with code 1. After the
        // grant, the form's source is already current, which gives the "in use" toast.
        fragment.changeEveryCheckBox.performClick();
        assertTrue(prefs.getBoolean("pref_change_wallpaper_every", false));
        grantStorage(1);
        assertEquals(app.getString(R.string.source_in_use), ShadowToast.getTextOfLatestToast());

        // Unchecking the box, picking the photos form and checking it again switches to the
        // gallery source. With no photos chosen, running the started services shows the no-photos
        // tip.
        fragment.changeEveryCheckBox.performClick();
        assertFalse(prefs.getBoolean("pref_change_wallpaper_every", true));
        fragment.sourceViews.get(1).iconView.performClick();
        fragment.changeEveryCheckBox.performClick();
        assertEquals(GalleryArtSource.class.getName(), current());
        Host.runStartedServices();
        assertEquals(app.getString(R.string.no_selected_photos_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineRefreshSetsTheServersArtThenTheLockScreen() throws Exception {
        open();
        // Refreshing from the default form asks for storage with code 3. Once it is granted, the
        // button turns invisible and the progress bar shows until the wallpaper-changed broadcast.
        fragment.photosButton.performClick();
        grantStorage(3);
        assertEquals(View.INVISIBLE, fragment.photosButton.getVisibility());
        assertEquals(View.VISIBLE, fragment.progressBar.getVisibility());
        Host.runStartedServices();
        // The system wallpaper's centre pixel must equal the expected color of the art served for
        // this source.
        assertEquals(0xFFFF5722, wallpaperColor(WallpaperManager.FLAG_SYSTEM));
        refreshEndsWhenTheWallpaperChanged();

        // On a second refresh no broadcast is sent, yet after 5 seconds of looper time the
        // progress bar is hidden anyway.
        fragment.photosButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(View.GONE, fragment.progressBar.getVisibility());

        // Checking the lockscreen box stores checkApplyLockscreenKey and writes the lock wallpaper
        // asynchronously, so the test polls for the lock file for up to 10 seconds.
        fragment.sourceViews.get(0).lockscreenCheckBox.setChecked(true);
        Host.await(() -> WallpaperManager.getInstance(app).getWallpaperFile(WallpaperManager.FLAG_LOCK) != null, 10000);
        assertTrue(prefs.getBoolean(ChooseSourceFragment.checkApplyLockscreenKey, false));
        assertEquals(0xFFFF5722, wallpaperColor(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void photosRefreshNeedsChosenPhotosFromTheGallerySettings() throws Exception {
        // Storage is granted up front, so the refresh runs without a permission request. With no
        // photos chosen it shows the tip and leaves the button visible.
        shadowOf(app).grantPermissions(STORAGE);
        prefs.edit().putString("pref_change_wallpaper_form", "Form my photos").commit();
        open();
        fragment.photosButton.performClick();
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(app.getString(R.string.no_selected_photos_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, fragment.photosButton.getVisibility());

        // The gallery row's settings button opens GallerySettingsActivity.
        fragment.sourceViews.get(1).settingsButton.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(GallerySettingsActivity.class.getName(), settings.getComponent().getClassName());
        GallerySettingsActivity chooser = Robolectric.buildActivity(GallerySettingsActivity.class, settings).setup().get();
        ((android.view.ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the first content view of the settings screen must start an
        // ACTION_OPEN_DOCUMENT picker for a result.
        ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        File photo = new File(app.getFilesDir(), "photo.png");
        // Writes a 40x30 single-color PNG into app storage and returns its file URI as the picked
        // photo, so the gallery source has one photo.
        Bitmap green = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF4CAF50);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chooser).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Now the refresh goes ahead: the button turns invisible and, after the services run, the
        // system wallpaper's centre pixel equals the photo's color.
        fragment.photosButton.performClick();
        Host.await(() -> fragment.photosButton.getVisibility() == View.INVISIBLE, 10000);
        assertEquals(View.INVISIBLE, fragment.photosButton.getVisibility());
        Host.runStartedServices();
        assertEquals(0xFF4CAF50, wallpaperColor(WallpaperManager.FLAG_SYSTEM));
        refreshEndsWhenTheWallpaperChanged();
    }

    @Test
    public void storeButtonsWordPassesTheTapOnAndOwnSourcesIgnoreLongPress() {
        open();
        // The tap is dispatched to the parent of store_button as a down and up pair at its centre,
        // and it must open the store on its wallpaper tab.
        View button = (View) activity.findViewById(R.id.store_button).getParent();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, button.getWidth() / 2f, button.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(KKStoreTabHostActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("WALLPAPER", store.getStringExtra(KKStoreTabHostActivity.EXTRA_TAB));
        // The app's own featured source ignores a long press and starts nothing.
        assertFalse(fragment.sourceViews.get(0).iconView.performLongClick());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sourcesOfTheAppComeFirstUnlessAnotherTargetsAnOlderSdk() {
        // Registers an outside service and inserts a source row for it with the same label,
        // replacing that row on each pass of the loop.
        ComponentName other = new ComponentName("com.example.art", "com.example.art.ArtSource");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(other);
        for (int targetSdk : new int[]{28, 21}) {
            ContentValues values = new ContentValues();
            values.put("component_name", other.flattenToShortString());
            values.put("label", "Featured art");
            values.put("target_sdk_version", targetSdk);
            MuzeiDatabase.getInstance(app).getWritableDatabase().insertWithOnConflict("sources", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            SourceManager.selectSource(app, new ComponentName(app, FeaturedArtSource.class));
            open();
            // With target SDK 28 the outside source sorts after both of the app's sources, at
            // index 2. With 21 it moves to index 0, ahead of them.
            assertEquals(targetSdk == 28 ? 2 : 0, fragment.sourceViews.indexOf(fragment.sourceViews.stream()
                    .filter(view -> view.source.componentName.equals(other)).findFirst().get()));
        }
        // After the last pass the outside source is first, and long-pressing it opens an activity
        // whose data is the package URI for that package.
        assertTrue(fragment.sourceViews.get(0).iconView.performLongClick());
        assertEquals(Uri.fromParts("package", "com.example.art", null), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void containerIsCentredWhenTheSourcesFitElseEndsCanReachTheMiddle() {
        open();
        View root = fragment.getView();
        // Each pair is a root width and the left padding expected at that width, and height is
        // fixed at 800 with 320 expected on top. At 1000 the sources fit and are centred with 379
        // on the left. At 250 they do not fit, and 65 is expected instead.
        int[][] sizes = {{1000, 379}, {250, 65}};
        for (int[] size : sizes) {
            root.measure(View.MeasureSpec.makeMeasureSpec(size[0], View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, size[0], 800);
            // Padding is recomputed by hand after the manual measure and layout, so it reflects
            // the sizes this loop just set.
            fragment.updateContainerPadding();
            View container = activity.findViewById(R.id.source_container);
            assertEquals(size[1], container.getPaddingLeft());
            assertEquals(320, container.getPaddingTop());
        }
    }
}
