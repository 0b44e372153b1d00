/*
 * For the host only: Robolectric's WallpaperManager shadow keeps fields of this Android 16
 * class, which the SDK 35 android-all jar lacks, so WallpaperManager could not load without it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
