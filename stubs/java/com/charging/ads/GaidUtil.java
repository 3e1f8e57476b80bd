package com.charging.ads;

import android.content.Context;

/** Stand-in for the ad SDK's advertising id: there is no ad service here, so the id is empty. */
public final class GaidUtil {
    private GaidUtil() {
    }

    public static String getGaid(Context context) {
        return "";
    }
}
