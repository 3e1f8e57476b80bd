package com.b.a;

import android.content.Context;
import android.util.Log;

/** Stand-in for the obfuscated analytics SDK's session calls: a() on pause, b() on resume, logged. */
public final class d {
    private d() {
    }

    public static void a(Context context) {
        Log.i("Analytics", "pause " + context.getClass().getSimpleName());
    }

    public static void b(Context context) {
        Log.i("Analytics", "resume " + context.getClass().getSimpleName());
    }
}
