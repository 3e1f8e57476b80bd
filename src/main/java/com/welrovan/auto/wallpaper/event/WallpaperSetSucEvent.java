package com.welrovan.auto.wallpaper.event;

/** Posted on the EventBus once a source has set the wallpaper. */
public class WallpaperSetSucEvent {
}
