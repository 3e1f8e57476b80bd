package com.welrovan.auto.wallpaper.room;

import android.content.ComponentName;

/** A wallpaper source: the service that gives artwork, and its activities. */
public class Source {
    public ComponentName componentName;
    public String label;
    public boolean selected;
    public ComponentName settingsActivity;
    public ComponentName setupActivity;
    public int targetSdkVersion;
}
