package com.a.a;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/** Stand-in for the image loader's request: placeholder, priority and target, on Picasso. */
public final class az {
    private final RequestCreator request;

    az(RequestCreator request) {
        this.request = request;
    }

    public az a(int placeholderRes) {
        request.placeholder(placeholderRes);
        return this;
    }

    public az c(ar priority) {
        request.priority(priority == ar.a ? Picasso.Priority.LOW
                : priority == ar.b ? Picasso.Priority.NORMAL : Picasso.Priority.HIGH);
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }
}
