// Stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which android-all 15
// lacks; without it WallpaperManager fails to load under sdk 35.
package android.app.wallpaper

/**
 * Has no members: nothing here is meant to be constructed or called.
 */
class WallpaperDescription
