/*
 * Builds a vertical screen for the ThemeItem passed in the "theme_data" extra: its name, a
 * preview, and a button that opens the theme's page in a market app. Picasso loads the preview
 * from previewUrl and shows the placeholder until the image arrives. The extra is expected to be
 * present, since its fields are read at once.
 */
package com.welrovan.theme.store;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welrovan.theme.R;
import com.welrovan.theme.store.bean.ThemeItem;

/** An online theme: its name, its preview and a button that opens its store page. */
public class ThemeDownloadActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ThemeItem item = (ThemeItem) getIntent().getSerializableExtra("theme_data");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(item.name);
        root.addView(name);
        ImageView preview = new ImageView(this);
        // Height 0 with weight 1 lets the preview take all the height that the name and the button
        // leave.
        root.addView(preview, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Picasso.with(this).load(item.previewUrl).placeholder(R.drawable.theme_default_preview).into(preview);
        Button get = new Button(this);
        get.setText(R.string.get_theme);
        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: scheme needs an app that handles it. When none is installed,
                    // startActivity throws ActivityNotFoundException and the web page for the same
                    // package id is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.packageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + item.packageName)));
                }
            }
        });
        root.addView(get);
        setContentView(root);
    }
}
