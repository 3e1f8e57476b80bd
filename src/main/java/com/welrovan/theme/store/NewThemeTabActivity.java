/*
 * Shows the store's label tab as a RecyclerView under the tab bar. Labels are read from the label
 * config JSON, group by group in a fixed order, into a list the adapter shares, and tapping one
 * opens the theme grid filtered to that label. The list is loaded at creation and again each time
 * the label-updated broadcast arrives, and a fresh config is requested at creation.
 */
package com.welrovan.theme.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrovan.theme.store.adapter.ScaleAnimAdapter;
import com.welrovan.theme.store.config.ThemeConfigService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The store's labels (Style, Shape, Color, Life); a label's icon opens the themes that carry it. */
public class NewThemeTabActivity extends Activity {
    /**
     * The leading dot is there because the package name is put in front of this to form the
     * broadcast action.
     */
    public static final String ACTION_TAB_LABEL_UPDATED = ".ACTION_TAB_LABEL_UPDATED";
    private static final String[] GROUPS = {"Style", "Shape", "Color", "Life"};
    RecyclerView list;
    /**
     * The adapter shares this list, so loadLabels refills it in place rather than replacing it.
     */
    final List<String> labels = new ArrayList<>();
    private final BroadcastReceiver labelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadLabels();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ScaleAnimAdapter(this, labels, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view's tag is taken as the label's position in labels.
                String label = labels.get((Integer) v.getTag());
                startActivity(new Intent(NewThemeTabActivity.this, ThemeTabActivity.class)
                        .putExtra(ThemeTabActivity.EXTRA_LABEL, label));
            }
        }));
        // The adapter is set before loadLabels runs, because loadLabels calls notifyDataSetChanged
        // on it.
        KKStoreTabHostActivity.setTabContent(this, KKStoreTabHostActivity.TAB_LABEL, list);
        loadLabels();
        // Registered after the first load; onDestroy unregisters it so the receiver does not
        // outlive the activity.
        registerReceiver(labelReceiver, new IntentFilter(getPackageName() + ACTION_TAB_LABEL_UPDATED));
        ThemeConfigService.requestThemeConfig(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(labelReceiver);
        super.onDestroy();
    }

    void loadLabels() {
        labels.clear();
        try {
            // Expects an object whose "data" holds one string array per group. For example, Style
            // [a, b] and Shape [c] give a, b, c, read in the order of GROUPS.
            JSONObject data = new JSONObject(ThemeConfigService.readLabelConfig()).getJSONObject("data");
            for (String group : GROUPS) {
                // A missing group throws and ends the load, but the labels read before it are
                // kept.
                JSONArray array = data.getJSONArray(group);
                for (int i = 0; i < array.length(); i++) {
                    labels.add(array.getString(i));
                }
            }
        } catch (Exception e) {
            // No label config downloaded yet.
        }
        // This runs after a failure too, so the list shows whatever was read, which may be
        // nothing.
        list.getAdapter().notifyDataSetChanged();
    }
}
