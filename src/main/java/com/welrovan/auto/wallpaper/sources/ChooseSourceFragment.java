/*
 * Shows a scrollable row of wallpaper sources and lets the user pick one, refresh the artwork,
 * turn periodic changes on, and apply the wallpaper to the lockscreen. In onAttach, a database
 * LiveData of sources rebuilds and sorts sourceViews, and populateSources then inflates one item
 * per entry. A second LiveData of the current source drives onCurrentSourceChanged, which scrolls
 * to and highlights the active item. The stored form preference is the state these paths share:
 * onSourceSelected writes it, and populateSources, onCurrentSourceChanged, startRefresh and
 * ChangeEveryClickListener read it to treat index 0 as the online source and index 1 as the photos
 * source. prefs is first assigned in onViewCreated, and the methods that read it rely on that
 * having happened.
 */
package com.welrovan.auto.wallpaper.sources;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.LiveData;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.TooltipCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.core.AnalyticsAgent;
import com.welrovan.auto.wallpaper.api.R;
import com.welrovan.auto.wallpaper.event.WallpaperSetSucEvent;
import com.welrovan.auto.wallpaper.featuredart.FeaturedArtSource;
import com.welrovan.auto.wallpaper.gallery.GalleryArtSource;
import com.welrovan.auto.wallpaper.room.MuzeiDatabase;
import com.welrovan.auto.wallpaper.room.Source;
import com.welrovan.auto.wallpaper.room.SourceDao;
import com.welrovan.auto.wallpaper.util.ObservableHorizontalScrollView;
import com.welrovan.auto.wallpaper.util.Scrollbar;
import com.welrovan.auto.wallpaper.util.WallpaperUtil;
import com.welrovan.theme.store.KKStoreTabHostActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChooseSourceFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Static, so every instance of the fragment shares it; startRefresh sets it to the first
     * listed source, and it stays null until a refresh has run.
     */
    static Source currentSource = null;
    /**
     * Holds the 5000 ms EndRefresh callbacks posted by startRefresh; WallpaperChangedReceiver
     * clears every callback on it before ending the refresh itself.
     */
    Handler delayHandler = new Handler();
    boolean awaitingSourceSwitch;
    /**
     * Preference key read by every item's lockscreen check box, so all items show the same checked
     * state.
     */
    public static String checkApplyLockscreenKey = "check_is_apply_lockscreen";
    private final BroadcastReceiver tipReceiver = new NoPhotosTipReceiver(this);
    /**
     * Set after registration in onAttach and cleared in onDetach, so a second attach does not
     * register the same receiver twice.
     */
    private boolean tipReceiverRegistered;
    Activity activity;
    ProgressDialog progressDialog;
    private BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver(this);
    private boolean changedReceiverRegistered;
    /**
     * Rebuilt on each sources emission, in sorted order; index 0 and index 1 are used directly by
     * several methods, which test for at least two entries in most places.
     */
    List<SourceView> sourceViews = new ArrayList<>();
    /**
     * SetWallpaperTask posts message 1001 here when applying fails; onDestroy drops all pending
     * messages.
     */
    Handler uiHandler = new Handler();
    private int iconSize;
    private Paint fillPaint;
    private Paint xferPaint;
    private RectF circleBounds;
    /**
     * Built once in onCreate and shared by whichever item is highlighted, so tinting it for one
     * item changes it for any other item showing it.
     */
    private Drawable circleDrawable;
    private LiveData<Source> currentSourceLiveData;
    /**
     * Component of the current source as last seen by onCurrentSourceChanged; the sources observer
     * resets it to null, so the next call treats the current source as newly active.
     */
    private ComponentName activeComponent;
    /**
     * Survives recreation through onSaveInstanceState and onCreate, and is used and cleared by
     * onActivityResult for request 1.
     */
    private ComponentName pendingComponent;
    int itemWidth;
    private int itemHeight;
    private int shortAnimTime;
    ObservableHorizontalScrollView scrollView;
    Scrollbar scrollbar;
    ObjectAnimator scrollAnimator;
    private ViewGroup sourceContainer;
    private ImageView storeButton;
    CheckBox changeEveryCheckBox;
    ProgressBar progressBar;
    SharedPreferences prefs;
    private String formPref;
    /**
     * 0 for the online form and 1 for the photos form; updateFormLabel sets -1 when the stored
     * text matches neither, and onCurrentSourceChanged also stores a list position here.
     */
    int formType;
    private Runnable timeoutRunnable = new EndRefresh(this);
    ImageView photosButton;

    /**
     * Returns the shared static value, so it reflects the last refresh made by any instance.
     */
    public static Source getCurrentSource() {
        return currentSource;
    }

    /**
     * Picks the refresh path from the stored form. When the text matches neither form, formType
     * keeps whatever value it already had, so the path taken depends on earlier calls. The online
     * path and the fallback path both need at least one entry in sourceViews.
     */
    private void startRefresh(View view) {
        formPref = prefs.getString("pref_change_wallpaper_form", "Form online wallpaper");
        if (TextUtils.equals(formPref, "Form online wallpaper")) {
            formType = 0;
        } else if(TextUtils.equals(formPref, "Form my photos")) {
            formType = 1;
        }
        if(formType == 0) { // check online
            // The refresh button is hidden and the spinner shown until EndRefresh restores them,
            // either from the timeout or from the wallpaper-changed broadcast.
            view.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The 5000 ms timeout ends the spinner even if no wallpaper change is ever broadcast.
            delayHandler.postDelayed(new EndRefresh(this), 5000);
            currentSource = sourceViews.get(0).source;
            // The refresh source is recorded before the next-artwork command is sent, so the
            // command has a source to act on.
            SourceManager.setRefreshSource(currentSource);
            SourceManager.sendAction(getContext(), SourceManager.COMMAND_NEXT_ARTWORK);
        } else if(formType == 1){ // check photo
            new PhotosRefreshTask(this, view).execute();
        } else {
            view.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            delayHandler.postDelayed(new EndRefresh(this), 5000);
            currentSource = sourceViews.get(0).source;
            SourceManager.setRefreshSource(currentSource);
            SourceManager.sendAction(getContext(), SourceManager.COMMAND_NEXT_ARTWORK);
        }
        AnalyticsAgent.onEvent(getContext(), "auto_wallpaper_click_refresh");
    }
    /**
     * Does nothing when the view is already in the requested state, that is, visible for show or
     * invisible for hide; any other state is first made visible so the animation can be seen.
     */
    private void animateVisibility(final View view, final boolean show) {
        if ((!show || view.getVisibility() != View.VISIBLE) && (show || view.getVisibility() != View.INVISIBLE)) {
            view.setVisibility(View.VISIBLE);
            // With a duration of 0, the offset, fade and -90 degree rotation apply at once; hiding
            // moves the view up by settings_button_offset.
            view.animate()
                    .translationY(show ? 0.0f : -this.getResources().getDimensionPixelSize(R.dimen.settings_button_offset))
                    .alpha(show ? 1.0f : 0.0f)
                    .rotation(show ? 0.0f : -90.0f)
                    .setDuration(0)
                    .setStartDelay(0L)
                    .withLayer()
                    .withEndAction(() -> {
                        // Only hiding sets INVISIBLE at the end, which is the state the guard
                        // above checks on the next call.
                        if (!show) {
                            view.setVisibility(View.INVISIBLE);
                        }
                    });
        }
    }
    /**
     * The title follows the literal label "Featured art", and any other label gets the photos
     * title. formType is then recomputed from the stored form, which gives -1 when the text is
     * neither form.
     */
    private void updateFormLabel(SourceView sourceView) {
        if(sourceView.rootView == null)
            return;
        if(TextUtils.equals(sourceView.source.label, "Featured art")) {
            ((TextView)sourceView.rootView.findViewById(R.id.source_title)).setText("From online wallpaper");
        } else {
            ((TextView)sourceView.rootView.findViewById(R.id.source_title)).setText("From my photos");
        }
        formPref = prefs.getString("pref_change_wallpaper_form", "Form online wallpaper");
        if (TextUtils.equals(formPref, "Form online wallpaper")) {
            formType = 0;
        } else if(TextUtils.equals(formPref, "Form my photos")) {
            formType = 1;
        } else {
            formType = -1;
        }
    }
    /**
     * A selected item gets the shared circle drawable tinted with the highlight colour, and an
     * unselected item gets its own icon tinted white; the title text uses the same colour as the
     * tint.
     */
    private void highlightSource(boolean selected, SourceView sourceView) {
        if(sourceView == null || sourceView.rootView == null) {
            return;
        }
        final View sourceImage = sourceView.rootView.findViewById(R.id.source_image);
        TextView txt_title = (TextView) sourceView.rootView.findViewById(R.id.source_title);
        txt_title.setVisibility(View.VISIBLE);
        Drawable circleDrawable = null;
        if(selected){
            circleDrawable = this.circleDrawable;
        } else {
            circleDrawable = sourceView.icon;
        }
        if(selected) {
            circleDrawable.setColorFilter(Color.parseColor("#86ffab"), PorterDuff.Mode.SRC_ATOP);
            txt_title.setTextColor(Color.parseColor("#86ffab"));
        }
        else {
            circleDrawable.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
            txt_title.setTextColor(Color.parseColor("#ffffff"));
        }
        sourceImage.setBackground(circleDrawable);

        // Fades the item to full opacity over the platform's short animation time.
        sourceView.rootView.animate().alpha(1).setDuration((long)shortAnimTime);
        updateFormLabel(sourceView);
        // The settings button is shown only for the selected item, and only when its source has a
        // settings activity.
        animateVisibility(sourceView.settingsButton, selected && sourceView.source.settingsActivity != null);
    }
    /**
     * A width of 0 means the view is not laid out yet, so nothing changes; PaddingLayoutListener
     * calls this again after each layout.
     */
    final void updateContainerPadding() {
        int width = (this.getView() != null) ? this.getView().getWidth() : 0;
        if (width != 0) {
            // Vertical padding centres the row, for example (600 - 200) / 2 = 200 for a 600 px
            // view and 200 px items, and it never goes below 0.
            final int max = Math.max(0, (this.getView().getHeight() - this.itemHeight) / 2);
            final int size = this.sourceViews.size();
            // If the items and both side paddings fit, the row is centred as a block: width 1080,
            // items 300 and 2 entries give 80 + 600 < 1080, so the padding is (1080 - 600) / 2 - 1
            // = 239. Otherwise, with 4 entries (80 + 1200 >= 1080), the padding is (1080 - 300) /
            // 2 = 390, so the first and last item can each be scrolled to the centre.
            final int padding = (this.getResources().getDimensionPixelSize(R.dimen.source_container_side_padding) * 2 + this.itemWidth * size < width) ? (width - this.itemWidth * size) / 2 - 1 : Math.max(0, (width - this.itemWidth) / 2);
            this.sourceContainer.setPadding(padding, max, padding, 0);
        }
    }
    /**
     * Needs both the view and an attached fragment. It is called from onViewCreated and from the
     * sources observer, and only the later of the two has both. Every item view is rebuilt. The
     * highlight calls use indexes 0 and 1, so they are skipped when fewer than two sources are shown.
     */
    private void populateSources() {
        // Read before the guard, so formPref is refreshed even when nothing is built.
        formPref = prefs.getString("pref_change_wallpaper_form", "Form online wallpaper");
        if(this.sourceContainer == null || !isAdded()) {
            return;
        }
        // Old item views are removed because each entry gets a new inflated view and new listeners
        // below.
        this.sourceContainer.removeAllViews();
        for (final SourceView sourceView : this.sourceViews) {
            sourceView.rootView = this.getLayoutInflater().inflate(R.layout.item_source, this.sourceContainer, false);
            sourceView.iconView = sourceView.rootView.findViewById(R.id.source_image);
            final Source source = sourceView.source;
            sourceView.iconView.setOnClickListener(new SourceClickListener(this, source, sourceView));
            sourceView.iconView.setOnLongClickListener(new SourceLongClickListener(this, source));
            sourceView.rootView.setAlpha(1.0f);

            // Every item starts tinted white; the highlight calls below then set the selected
            // colour.
            sourceView.icon.setColorFilter(Color.parseColor("#ffffffff"), PorterDuff.Mode.SRC_ATOP);
            sourceView.iconView.setBackground(sourceView.icon);
            sourceView.settingsButton = sourceView.rootView.findViewById(R.id.source_settings_button);
            sourceView.lockscreenContainer = sourceView.rootView.findViewById(R.id.lockscreen_container);
            sourceView.lockscreenContainer.setVisibility(View.GONE);
            sourceView.lockscreenCheckBox = (CheckBox) sourceView.rootView.findViewById(R.id.lockscreen_checkbox);

            boolean checkApplyLockscreen = prefs.getBoolean(checkApplyLockscreenKey, false);
            sourceView.lockscreenCheckBox.setChecked(checkApplyLockscreen);
            // Attached after setChecked, so restoring the stored state does not call
            // onCheckedChanged and start a wallpaper task.
            sourceView.lockscreenCheckBox.setOnCheckedChangeListener(this);
            TooltipCompat.setTooltipText(sourceView.settingsButton, sourceView.settingsButton.getContentDescription());
            sourceView.settingsButton.setOnClickListener(new SourceSettingsClickListener(this, source));
            // Runs on every pass of the loop. highlightSource skips entries whose view has not
            // been inflated yet, so after the last pass both entries have their final style. The
            // settings button of the item being built is hidden for the online form and shown for
            // the photos form.
            if(sourceViews.size() >= 2 && TextUtils.equals(formPref, "Form online wallpaper")) {
                highlightSource(true, sourceViews.get(0));
                highlightSource(false, sourceViews.get(1));
                animateVisibility(sourceView.settingsButton, false);
            } else if(sourceViews.size() >= 2 && TextUtils.equals(formPref, "Form my photos")) {
                highlightSource(true, sourceViews.get(1));
                highlightSource(false, sourceViews.get(0));
                animateVisibility(sourceView.settingsButton, true);
            }
            this.sourceContainer.addView(sourceView.rootView);
        }
        // currentSourceLiveData is assigned in onAttach, which runs before both callers; its value
        // may still be null, which clears activeComponent.
        this.onCurrentSourceChanged(this.currentSourceLiveData.getValue());
    }
    /**
     * Swaps in the new active component and compares it with the old one. If the same non-null
     * component comes back, only the labels are refreshed. Otherwise the position of the new
     * component is looked up, the row scrolls there, and both items are highlighted again from the
     * stored form.
     */
    private void onCurrentSourceChanged(final Source source) {
        final ComponentName activeComponent = this.activeComponent;
        this.activeComponent = ((source != null) ? source.componentName : null);
        // A null previous component always takes the else branch, so the first emission after a
        // sources rebuild scrolls and highlights.
        if (activeComponent != null && activeComponent.equals(this.activeComponent)) {
            for (SourceView sourceView : sourceViews) {
                if (sourceView.source.componentName.equals(activeComponent)) {
                    if(sourceView.rootView != null) {
                        updateFormLabel(sourceView);
                    }
                }
            }
        } else {
            // If no entry matches the new component, formType keeps its old value, which may be -1
            // from updateFormLabel and then skips the scroll.
            int position = -1;
            for (SourceView sourceView2 : sourceViews) {
                ++position;
                // Only the newly active source (not the previous one) updates the position
                if (!sourceView2.source.componentName.equals(activeComponent)) {
                    if (sourceView2.source.componentName.equals(this.activeComponent)) {
                        formType = position;
                    }
                }
            }
            if (formType >= 0) {
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                }
                // The target scrollX is itemWidth times the position; for example, position 1 with
                // 300 px items scrolls to 300. A running animation is cancelled first so two
                // animations do not run at once.
                scrollAnimator = ObjectAnimator.ofInt(
                        scrollView, "scrollX", new int[]{
                        itemWidth * formType
                });
                scrollAnimator.setDuration((long) shortAnimTime);
                scrollAnimator.start();
            }
            formPref = prefs.getString("pref_change_wallpaper_form", "Form online wallpaper");
            if(sourceViews.size() >= 2) {
                if (TextUtils.equals(formPref, "Form online wallpaper")) {
                    highlightSource(true, sourceViews.get(0));
                    highlightSource(false, sourceViews.get(1));
                } else {
                    highlightSource(true, sourceViews.get(1));
                    highlightSource(false, sourceViews.get(0));
                }
            }
        }
    }
    /**
     * Tapping the source that is already active notifies the host Context if it implements
     * Callbacks. Otherwise, if only the parent fragment implements it, the
     * source is selected again. A different source is selected right away, and its analytics event
     * is chosen by class name.
     */
    void selectSource(final Source source) {
        // Compared with the component last seen by onCurrentSourceChanged, not with the item the
        // user highlighted.
        if (source.componentName.equals(this.activeComponent)) {
            if (this.getContext() instanceof Callbacks) {
                ((Callbacks) this.getContext()).onCurrentSourceClicked();
            } else if (this.getParentFragment() instanceof Callbacks) {
                SourceManager.selectSource(getContext(), source.componentName);
            }
        } else {
            if(source.setupActivity != null) {
                // NoPhotosTipReceiver reads this flag to show the no-selected-photos tip once
                // after this switch.
                awaitingSourceSwitch = true;
                // Kept in pendingComponent so onActivityResult and saved state can use it after
                // the switch.
                this.pendingComponent = source.componentName;
                SourceManager.selectSource(getContext(), pendingComponent);
                if(pendingComponent != null) {
                    if (TextUtils.equals(
                            FeaturedArtSource.class.getName(),
                            pendingComponent.getClassName())) {
                        AnalyticsAgent.onEvent(getContext(), "auto_wallpaper_click_online");
                    } else if (TextUtils
                            .equals(
                                    GalleryArtSource.class.getName(),
                                    pendingComponent.getClassName())) {
                        AnalyticsAgent.onEvent(getContext(), "auto_wallpaper_click_local");
                    }
                }
            } else {
                SourceManager.selectSource(getContext(), source.componentName);
                if (TextUtils.equals(
                        FeaturedArtSource.class.getName(),
                        source.componentName.getClassName())) {
                    AnalyticsAgent.onEvent(getContext(), "auto_wallpaper_click_online");
                } else if (TextUtils
                        .equals(
                                GalleryArtSource.class.getName(),
                                source.componentName.getClassName())) {
                    AnalyticsAgent.onEvent(getContext(), "auto_wallpaper_click_local");
                }
            }
        }
    }
    /**
     * Both write and read storage must be granted; either one missing returns false.
     */
    final boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Stores the form from the tapped source's class name: the featured class gives the online
     * form and the gallery class gives the photos form, while any other class leaves the stored
     * form unchanged. The source is switched right away only when "change every" is on; otherwise
     * only the highlight and the stored form change.
     */
    final void onSourceSelected(final Source source, SourceView sourceView) {
        SharedPreferences.Editor editor = prefs.edit();
        boolean changeEvery = prefs.getBoolean("pref_change_wallpaper_every", false);
        if(TextUtils.equals(FeaturedArtSource.class.getName(), source.componentName.getClassName())) {
            // Index 1 is looked up only when it exists; highlightSource ignores the null.
            highlightSource(false, sourceViews.size() >= 2 ? sourceViews.get(1) : null);
            editor.putString("pref_change_wallpaper_form", "Form online wallpaper");
        } else if(TextUtils.equals(GalleryArtSource.class.getName(), source.componentName.getClassName())) {
            highlightSource(false, sourceViews.get(0));
            editor.putString("pref_change_wallpaper_form", "Form my photos");
        }
        if(changeEvery) {
            selectSource(source);
        }
        highlightSource(true, sourceView);
        // commit writes synchronously, so later reads of the form in this fragment see the new
        // value.
        editor.commit();
    }
    /**
     * Opens the system app-details screen, but only for sources from another package. The return
     * value is the long-click result: true means the press was handled, and false, for this app's
     * own sources or when no activity can open the screen, lets it fall through.
     */
    final boolean openAppSettings(final Source source) {
        final String packageName = source.componentName.getPackageName();
        if (!TextUtils.equals(packageName, this.getContext().getPackageName())) {
            try {
                this.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", packageName, null)));
                return true;
            } catch (ActivityNotFoundException ex) {
            }
        }
        return false;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // For request 1, the pending source is selected only on RESULT_OK, but it is
                // cleared below for every result code.
                if (resultCode == Activity.RESULT_OK) {
                    if (this.pendingComponent != null) {
                        SourceManager.selectSource(getContext(), pendingComponent);
                        if(pendingComponent != null) {
                            if (TextUtils.equals(
                                    FeaturedArtSource.class.getName(),
                                    pendingComponent.getClassName())) {
                                AnalyticsAgent.onEvent(getContext(), "auto_wallpaper_click_online");
                            } else if (TextUtils
                                    .equals(
                                            GalleryArtSource.class.getName(),
                                            pendingComponent.getClassName())) {
                                AnalyticsAgent.onEvent(getContext(), "auto_wallpaper_click_local");
                            }
                        }
                    }
                }

                this.pendingComponent = null;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; that activity is kept for unregistering
        // the receivers in onDetach.
        activity = (Activity) context;
        if(!tipReceiverRegistered) {
            activity.registerReceiver(tipReceiver, new IntentFilter("show_no_selected_photos_tip"));
            tipReceiverRegistered = true;
        }
        if(!changedReceiverRegistered) {
            activity.registerReceiver(wallpaperChangedReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
            changedReceiverRegistered = true;
        }
        SourceDao dao = MuzeiDatabase.getInstance(context).sourceDao();
        // The observer is tied to this fragment's lifecycle, so it stops delivering once the
        // fragment is destroyed.
        dao.getSources().observe(this, sources -> {
            // Reset so that onCurrentSourceChanged, called from populateSources, treats the
            // current source as new and scrolls and highlights again.
            activeComponent = null;
            PackageManager packageManager = this.getContext().getPackageManager();
            this.sourceViews.clear();
            for (Source source : sources) {
                // Only the two sources whose labels match the featured or gallery source names are
                // listed; all other sources are skipped.
                if (!TextUtils.isEmpty(source.label)) {
                    if (TextUtils
                            .equals(
                                    source.label,
                                    getResources().getString(R.string.featured_source_name))
                            || TextUtils.equals(
                            source.label,
                            getResources().getString(
                                    R.string.gallery_source_name))) {
                        final SourceView sourceView = new SourceView(this, source);
                        try {
                            // Throws NameNotFoundException when the source's service cannot be
                            // found, and that source is then left out of the row.
                            packageManager.getServiceInfo(source.componentName, 0);
                            if (TextUtils
                                    .equals(
                                            source.label,
                                            getResources().getString(
                                                    R.string.featured_source_name))) {
                                sourceView.icon = getResources().getDrawable(R.drawable.featured_source_icon);
                            } else {
                                sourceView.icon = getResources().getDrawable(R.drawable.gallery_source_icon);
                            }
                            sourceViews.add(sourceView);
                        } catch (PackageManager.NameNotFoundException ignored) {}
                    }
                }
            }
            String packageName = this.getContext().getPackageName();
            // On API 26+, sources targeting 26+ go last; then this app's own sources first; then by label
            Collections.sort(this.sourceViews, (SourceView view, SourceView view2) -> {
                Source source1 = view.source;
                Source source2 = view2.source;
                if(Build.VERSION.SDK_INT >= 26) {
                    if (source1.targetSdkVersion >= 26)
                        if (source2.targetSdkVersion < 26)
                            return 1;
                    if (source1.targetSdkVersion < 26)
                        if (source2.targetSdkVersion >= 26)
                            return -1;
                }
                String packageName1 = source1.componentName.getPackageName();
                String packageName2 = source2.componentName.getPackageName();
                if (!packageName1.equals(packageName2)) {
                    if (packageName.equals(packageName1)) {
                        return -1;
                    }
                    if (packageName.equals(packageName2)) {
                        return 1;
                    }
                }
                return source1.label.compareTo(source2.label);
            });
            // Padding is recomputed after rebuilding because the number of items changed.
            populateSources();
            updateContainerPadding();
        });
        this.currentSourceLiveData = dao.getCurrentSource();
        // Each later change of the current source goes straight to onCurrentSourceChanged.
        this.currentSourceLiveData.observe(this, this::onCurrentSourceChanged);
    }
    /**
     * Shared by every item's lockscreen check box. Checking it applies the wallpaper on a
     * thread-pool executor when the lockscreen is supported, and otherwise only shows a toast. The
     * checked state is stored either way, unchecking included.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked && WallpaperUtil.isLockscreenWallpaperSupported()) {
            new SetWallpaperTask(this, getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (isChecked) {
            Toast.makeText(getContext(), "Cannot apply wallpaper on lockscreen", Toast.LENGTH_SHORT).show();
        }
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(checkApplyLockscreenKey, isChecked);
        e.commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refresh_button) {
            // Without storage permission, the request uses code 3, and onRequestPermissionsResult
            // starts the refresh after it is granted.
            if(!hasStoragePermission()) {
                this.requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                        3);
            } else {
                startRefresh(v);
            }
        } else if (id == R.id.store_button) {
            KKStoreTabHostActivity.start(getContext(), "WALLPAPER", false);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // Restores the component that was waiting for setup, under the same key written in
            // onSaveInstanceState.
            pendingComponent = savedInstanceState.getParcelable("currentInitialSetupSource");
        }
        // Sizes and paints are read once here and used by the layout, padding and highlight code
        // for the life of the fragment.
        shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        itemWidth = getResources().getDimensionPixelSize(R.dimen.source_item_width);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.source_item_height);
        iconSize = getResources().getDimensionPixelSize(R.dimen.source_icon_size);
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);

        xferPaint = new Paint();
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        Resources res = getResources();
        Drawable overlay = ResourcesCompat.getDrawable(getResources(), R.drawable.selected_source_overlay, null);
        Bitmap circleBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        circleBounds = new RectF();
        circleBounds.set(0, 0, iconSize, iconSize);
        // The white anti-aliased oval fills an iconSize square bitmap.
        canvas.drawOval(circleBounds, fillPaint);
        if (overlay != null) {
            // The overlay is drawn into a layer whose paint uses SRC mode, so restoring the layer
            // composites the overlay in that mode over the oval.
            canvas.saveLayer(0, 0, iconSize, iconSize, xferPaint, Canvas.ALL_SAVE_FLAG);
            overlay.setBounds(0, 0, iconSize, iconSize);
            overlay.draw(canvas);
            canvas.restore();
        }
        circleDrawable = new BitmapDrawable(res, circleBitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_source, container, false);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending messages, such as the failure message posted by SetWallpaperTask.
        uiHandler.removeCallbacksAndMessages(null);
        // Pairs with the registration in onViewCreated, which can run more than once for one
        // fragment.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onDetach() {
        // Uses the activity kept in onAttach, because the receivers were registered on it.
        super.onDetach();
        if(tipReceiverRegistered && tipReceiver != null) {
            activity.unregisterReceiver(tipReceiver);
            tipReceiverRegistered = false;
        }
        if(changedReceiverRegistered && wallpaperChangedReceiver != null) {
            activity.unregisterReceiver(wallpaperChangedReceiver);
            changedReceiverRegistered = false;
        }
    }

    @Subscribe
    public void onEventMainThread(WallpaperSetSucEvent wallpaperSetSucEvent) {
        // The dialog is dismissed only while the activity is still alive. An exception from
        // dismiss is ignored, and the reference is cleared after a dismiss is attempted.
        if(progressDialog != null && progressDialog.isShowing() && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getContext();
        if (context != null)
            AnalyticsAgent.onPause(context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Codes 1 and 2 come from ChangeEveryClickListener as index + 1, so they select
                // index 0 or 1 again; only the first grant result, for write storage, is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectSource(sourceViews.get(0).source);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectSource(sourceViews.get(1).source);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Code 3 comes from the refresh click, and the refresh button is passed as the
                    // view to hide.
                    startRefresh(photosButton);
                }
                break;
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Context context = this.getContext();
        if (context != null)
            AnalyticsAgent.onResume(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a null component too, in which case onCreate restores null.
        outState.putParcelable("currentInitialSetupSource", pendingComponent);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.requestFitSystemWindows();
        // The refresh button is kept so EndRefresh and the permission result can reach it later.
        photosButton = (ImageView) view.findViewById(R.id.refresh_button);
        photosButton.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        scrollView = (ObservableHorizontalScrollView) view.findViewById(R.id.source_scroller);
        scrollView.setCallbacks(new ScrollAnimationCanceller(this));
        sourceContainer = (ViewGroup) view.findViewById(R.id.source_container);
        storeButton = (ImageView) view.findViewById(R.id.store_button);
        storeButton.setOnClickListener(this);
        changeEveryCheckBox = (CheckBox) view.findViewById(R.id.change_every_checkbox);
        // prefs is first assigned here; populateSources and the other readers of the form rely on
        // it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean checked = prefs.getBoolean("pref_change_wallpaper_every", false);
        // Set before any checked listener is attached, so restoring the stored value writes
        // nothing back.
        changeEveryCheckBox.setChecked(checked);
        changeEveryCheckBox.setOnClickListener(new ChangeEveryClickListener(this));
        // On a first creation sourceViews is still empty, so the items appear when the sources
        // observer fires.
        populateSources();
        changeEveryCheckBox.setOnCheckedChangeListener(new ChangeEveryCheckedListener(this));
        view.setVisibility(View.VISIBLE);
        // Padding depends on the laid-out width, so it is recomputed on every global layout.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new PaddingLayoutListener(this));
        view.setAlpha(1.0f);
        view.animate()
                .alpha(1.0f)
                .setDuration(500);

        // Registered once for the fragment, whose view may be made again; unregistered in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** Implemented by the host of ChooseSourceFragment. */
    public interface Callbacks {
        void onCurrentSourceClicked();
    }

    /** One source of the row and the views that show it. */
    static final class SourceView {
        final ChooseSourceFragment fragment;
        public Source source;
        /**
         * Inflated by populateSources and null until then; highlightSource and updateFormLabel
         * check for null before using it.
         */
        public View rootView;
        public View iconView;
        /**
         * Set by the sources observer before the entry is added to the list, so populateSources
         * can tint it.
         */
        public Drawable icon;
        public View settingsButton;
        public View lockscreenContainer;
        public CheckBox lockscreenCheckBox;

        SourceView(ChooseSourceFragment fragment, Source source) {
            this.fragment = fragment;
            this.source = source;
        }
    }

    /**
     * Sends a tap on a source icon to onSourceSelected, with the entry it was built for.
     */
    static final class SourceClickListener implements View.OnClickListener {
        private final ChooseSourceFragment fragment;
        private final Source source;
        private final SourceView sourceView;

        SourceClickListener(ChooseSourceFragment fragment, Source source, SourceView sourceView) {
            this.fragment = fragment;
            this.source = source;
            this.sourceView = sourceView;
        }

        @Override
        public final void onClick(View view) {
            fragment.onSourceSelected(source, sourceView);
        }
    }

    static final class SourceLongClickListener implements View.OnLongClickListener {
        private final ChooseSourceFragment fragment;
        private final Source source;

        SourceLongClickListener(ChooseSourceFragment fragment, Source source) {
            this.fragment = fragment;
            this.source = source;
        }

        @Override
        public final boolean onLongClick(View view) {
            // The press counts as handled only when the app-details screen was opened.
            return fragment.openAppSettings(source);
        }
    }

    static final class SourceSettingsClickListener implements View.OnClickListener {
        private final ChooseSourceFragment fragment;
        private final Source source;

        SourceSettingsClickListener(ChooseSourceFragment fragment, Source source) {
            this.fragment = fragment;
            this.source = source;
        }

        @Override
        public final void onClick(View view) {
            // The extra marks the launch as coming from the source settings; a missing or
            // forbidden activity is logged instead of crashing.
            try {
                fragment.startActivity(new Intent()
                        .setComponent(source.settingsActivity)
                        .putExtra("com.welrovan.auto.wallpaper.api.extra.FROM_MUZEI_SETTINGS", true));
            } catch (ActivityNotFoundException | SecurityException e) {
                Log.e("SettingsChooseSourceFrg", "Can't launch source settings.",
                        e);
            }
        }
    }

    static class NoPhotosTipReceiver extends BroadcastReceiver {
        final ChooseSourceFragment fragment;

        NoPhotosTipReceiver(ChooseSourceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The tip is shown only after a switch made through selectSource and only while the
            // source at index 1 is selected. Clearing the flag keeps the tip to a single toast per
            // switch.
            if (fragment.awaitingSourceSwitch && fragment.sourceViews.get(1) != null
                    && fragment.sourceViews.get(1).source.selected) {
                Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.no_selected_photos_tip), Toast.LENGTH_SHORT).show();
                fragment.awaitingSourceSwitch = false;
            }
        }
    }

    /** When the wallpaper changed, the refresh is over: the pending end is dropped and run now. */
    static final class WallpaperChangedReceiver extends BroadcastReceiver {
        final ChooseSourceFragment fragment;

        WallpaperChangedReceiver(ChooseSourceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes every pending timeout, so the spinner is not ended a second time later.
            fragment.delayHandler.removeCallbacksAndMessages(null);
            new EndRefresh(fragment).run();
        }
    }

    static class ScrollAnimationCanceller implements ObservableHorizontalScrollView.Callbacks {
        final ChooseSourceFragment fragment;

        ScrollAnimationCanceller(ChooseSourceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onScrollChanged() {
            // Any scroll change reported by the scroll view cancels and drops the running scroll
            // animation.
            if (fragment.scrollAnimator != null) {
                fragment.scrollAnimator.cancel();
                fragment.scrollAnimator = null;
            }
        }
    }

    /**
     * Turning "change every" on switches to the source of the stored form: index 0 for the online
     * form, else 1. Without storage permission it is asked for first, with request 1 or 2, and
     * onRequestPermissionsResult switches.
     */
    static final class ChangeEveryClickListener implements View.OnClickListener {
        final ChooseSourceFragment fragment;

        ChangeEveryClickListener(ChooseSourceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            // Unchecking does nothing here; with fewer than two entries there is no index to
            // select.
            if (!fragment.changeEveryCheckBox.isChecked() || fragment.sourceViews.size() < 2) {
                return;
            }
            boolean online = TextUtils.equals(fragment.prefs.getString("pref_change_wallpaper_form",
                    "Form online wallpaper"), "Form online wallpaper");
            int index = online ? 0 : 1;
            if (fragment.hasStoragePermission()) {
                fragment.selectSource(fragment.sourceViews.get(index).source);
            } else {
                fragment.requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, index + 1);
            }
        }
    }

    /** Stores the "change every" check box. */
    static final class ChangeEveryCheckedListener implements CompoundButton.OnCheckedChangeListener {
        final ChooseSourceFragment fragment;

        ChangeEveryCheckedListener(ChooseSourceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stored with commit, so onSourceSelected reads the new value on the next tap.
            fragment.prefs.edit().putBoolean("pref_change_wallpaper_every", isChecked).commit();
        }
    }

    /** Centres the source row again whenever the screen is laid out. */
    static final class PaddingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final ChooseSourceFragment fragment;

        PaddingLayoutListener(ChooseSourceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onGlobalLayout() {
            fragment.updateContainerPadding();
        }
    }

    /** Ends a refresh: the refresh button is back and the spinner is gone. */
    static final class EndRefresh implements Runnable {
        final ChooseSourceFragment fragment;

        EndRefresh(ChooseSourceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // photosButton is set in onViewCreated; before that there is nothing to restore.
            if (fragment.photosButton != null) {
                fragment.photosButton.setVisibility(View.VISIBLE);
                fragment.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
