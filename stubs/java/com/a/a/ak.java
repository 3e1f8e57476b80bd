package com.a.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Stand-in for the obfuscated image loader the theme store was built with: the shared loader,
 * handing the work on to Picasso.
 */
public final class ak {
    private final Picasso picasso;

    private ak(Picasso picasso) {
        this.picasso = picasso;
    }

    public static ak a(Context context) {
        return new ak(Picasso.with(context));
    }

    public az a(String url) {
        return new az(picasso.load(url));
    }

    public az a(int resId) {
        return new az(picasso.load(resId));
    }
}
