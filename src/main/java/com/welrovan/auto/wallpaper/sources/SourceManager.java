package com.welrovan.auto.wallpaper.sources;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welrovan.auto.wallpaper.room.MuzeiDatabase;
import com.welrovan.auto.wallpaper.room.Source;

/** Selects the wallpaper source and sends commands to it. */
public final class SourceManager {
    public static final String ACTION_SUBSCRIBE = "com.welrovan.auto.wallpaper.action.SUBSCRIBE";
    public static final String ACTION_HANDLE_COMMAND = "com.welrovan.auto.wallpaper.action.HANDLE_COMMAND";
    public static final String EXTRA_COMMAND = "com.welrovan.auto.wallpaper.extra.COMMAND";
    /** Command that asks a source for its next artwork. */
    public static final int COMMAND_NEXT_ARTWORK = 1001;
    private static Source refreshSource;

    private SourceManager() {
    }

    /** Selects the source and tells its service that it is now the one in use. */
    public static void selectSource(Context context, ComponentName componentName) {
        MuzeiDatabase.getInstance(context).sourceDao().selectSource(componentName);
        context.startService(new Intent(ACTION_SUBSCRIBE).setComponent(componentName));
    }

    /** The source that sendAction speaks to. */
    public static void setRefreshSource(Source source) {
        refreshSource = source;
    }

    public static void sendAction(Context context, int command) {
        if (refreshSource != null) {
            context.startService(new Intent(ACTION_HANDLE_COMMAND).setComponent(refreshSource.componentName)
                    .putExtra(EXTRA_COMMAND, command));
        }
    }
}
