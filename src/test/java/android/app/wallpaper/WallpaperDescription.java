package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this class of Android 16 in its signatures, and
 * Android 15 lacks it, so that WallpaperManager can't load in tests without it.
 */
public final class WallpaperDescription
{
}
