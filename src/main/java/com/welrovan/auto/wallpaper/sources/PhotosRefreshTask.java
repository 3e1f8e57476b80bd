package com.welrovan.auto.wallpaper.sources;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.welrovan.auto.wallpaper.api.R;
import com.welrovan.auto.wallpaper.gallery.GalleryArtSource;

/**
 * The photos refresh: looks up the chosen photos in the background; with none the user gets the
 * tip, else the photos source is asked for its next artwork as the online refresh does.
 */
final class PhotosRefreshTask extends AsyncTask<Void, Void, Boolean> {
    final ChooseSourceFragment fragment;
    final View view;
    private final Context context;

    PhotosRefreshTask(ChooseSourceFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
        this.context = fragment.getContext().getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return !GalleryArtSource.getChosenPhotos(context).isEmpty();
    }

    @Override
    protected void onPostExecute(Boolean hasPhotos) {
        if (!fragment.isAdded()) {
            return;
        }
        if (!hasPhotos) {
            Toast.makeText(context, R.string.no_selected_photos_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        view.setVisibility(View.INVISIBLE);
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.delayHandler.postDelayed(new ChooseSourceFragment.EndRefresh(fragment), 5000);
        ChooseSourceFragment.currentSource = fragment.sourceViews.get(1).source;
        SourceManager.setRefreshSource(ChooseSourceFragment.currentSource);
        SourceManager.sendAction(context, SourceManager.COMMAND_NEXT_ARTWORK);
    }
}
