/*
 * Passes theme store events straight to AnalyticsAgent. A labelled event is sent as a single event
 * name: for example, "apply" with label "S8" becomes "apply: S8".
 */
package com.welrovan.theme.store;

import android.content.Context;

import com.analytics.core.AnalyticsAgent;

/** Hands the theme store's events to the analytics agent. */
public final class MobclickThemeReceiver {
    private MobclickThemeReceiver() {
    }

    public static void onEvent(Context context, String event) {
        AnalyticsAgent.onEvent(context, event);
    }

    public static void onEventWithLabel(Context context, String event, String label) {
        AnalyticsAgent.onEvent(context, event + ": " + label);
    }
}
