package com.welrovan.theme.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welrovan.theme.R;

/**
 * The theme store's tab host: opens the tab that is asked for (the first one for a name it
 * doesn't have). Each tab is an activity of its own that shows the store's tab bar above it.
 */
public class KKStoreTabHostActivity extends Activity {
    public static final String EXTRA_TAB = "tab";
    public static final String TAB_THEME = "THEME";
    public static final String TAB_LABEL = "LABEL";
    private static final String[] TABS = {TAB_THEME, TAB_LABEL};
    private static final int[] TAB_NAMES = {R.string.tab_themes, R.string.tab_labels};

    public static void start(Context context, String tab, boolean newTask) {
        Intent intent = new Intent(context, KKStoreTabHostActivity.class).putExtra(EXTRA_TAB, tab);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean labels = TAB_LABEL.equals(getIntent().getStringExtra(EXTRA_TAB));
        startActivity(new Intent(this, labels ? NewThemeTabActivity.class : ThemeTabActivity.class));
        finish();
    }

    /** Shows the tab bar, with the current tab's button off, above a tab's content. */
    static void setTabContent(final Activity tabScreen, String currentTab, View content) {
        LinearLayout bar = new LinearLayout(tabScreen);
        for (int i = 0; i < TABS.length; i++) {
            final String tab = TABS[i];
            Button button = new Button(tabScreen);
            button.setText(TAB_NAMES[i]);
            button.setEnabled(!tab.equals(currentTab));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start(tabScreen, tab, false);
                    tabScreen.finish();
                }
            });
            bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        LinearLayout root = new LinearLayout(tabScreen);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        tabScreen.setContentView(root);
    }
}
