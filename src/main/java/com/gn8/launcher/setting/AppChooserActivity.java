/*
 * Builds a checkable list of the apps that have a launcher activity and returns the checked
 * package names to the caller. packages and the adapter's labels are appended together, one entry
 * per package, so list position i names packages.get(i). The Done listener relies on this to map
 * checked positions back to package names.
 */
package com.gn8.launcher.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import launcher.launcher.note.R;

/**
 * Lists the launchable apps with check boxes. Done returns the checked packages, joined by ';',
 * in the string extra "intent_key_apps"; back cancels.
 */
public class AppChooserActivity extends Activity {
    public static final String EXTRA_APPS = "intent_key_apps";
    private final List<String> packages = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> labels = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            // A package with several launcher activities appears once, under the label of the
            // first of its activities that is returned.
            if (!packages.contains(packageName)) {
                packages.add(packageName);
                labels.add(String.valueOf(info.loadLabel(pm)));
            }
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        Button done = new Button(this);
        done.setText(R.string.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> checked = new ArrayList<>();
                // In multiple-choice mode this array holds a state for each toggled position;
                // positions that were never touched read as false.
                SparseBooleanArray positions = list.getCheckedItemPositions();
                for (int i = 0; i < packages.size(); i++) {
                    if (positions.get(i)) {
                        checked.add(packages.get(i));
                    }
                }
                // With nothing checked, the extra is an empty string; with two apps checked it
                // reads like "com.a;com.b", in list order.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_APPS, TextUtils.join(";", checked)));
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 lets the list take all the space left above the button.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
    }
}
