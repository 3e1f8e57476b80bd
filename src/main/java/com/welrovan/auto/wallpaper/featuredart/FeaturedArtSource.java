/*
 * Runs on the IntentService worker thread, so it can block on the network. It downloads a JSON
 * description, opens the image at its imageUri and passes the stream to ArtworkProvider to store
 * and apply.
 */
package com.welrovan.auto.wallpaper.featuredart;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lib.net.HttpUtil;
import com.welrovan.auto.wallpaper.provider.ArtworkProvider;
import com.welrovan.auto.wallpaper.sources.SourceManager;

import java.net.URL;

import org.json.JSONObject;

/** The online source: on the next-artwork command it fetches the featured art and sets it. */
public class FeaturedArtSource extends IntentService {
    static final String FEATURED_ART_URL = "http://config.example/featured/featured_art.json";

    public FeaturedArtSource() {
        super("FeaturedArtSource");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other command makes it return at once.
        if (intent == null || intent.getIntExtra(SourceManager.EXTRA_COMMAND, 0) != SourceManager.COMMAND_NEXT_ARTWORK) {
            return;
        }
        try {
            JSONObject art = new JSONObject(HttpUtil.request(FEATURED_ART_URL, new Bundle()));
            ArtworkProvider.setArtwork(this, new URL(art.getString("imageUri")).openStream());
        } catch (Exception e) {
            Log.e("FeaturedArtSource", "Can't fetch the featured art", e);
        }
    }
}
