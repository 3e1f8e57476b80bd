package com.gn8.launcher;

import android.content.Context;

public final class Utilities {
    /** Which launcher this build is: this one is the GN8 launcher. */
    public static final boolean IS_O_LAUNCHER = false;
    public static final boolean IS_P_LAUNCHER = false;
    public static final boolean IS_GN8_LAUNCHER = true;
    public static final boolean IS_GS8_LAUNCHER = false;

    private Utilities() {
    }

    /** Rotation is on by default on large screens (smallest width of 600dp or more). */
    public static boolean getAllowRotationDefaultValue(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
