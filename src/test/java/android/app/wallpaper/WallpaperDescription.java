package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which SDK 35 lacks;
 * without a class of this name WallpaperManager can't load under the test host.
 */
public final class WallpaperDescription {
}
