/*
 * Keeps the key-value settings that the plugin writes and the wallpaper services read, all in one
 * private SharedPreferences file. apply() updates the in-memory values at once and writes to disk
 * later.
 */
package cn.elroro.z_wallpaper

import android.content.Context
import android.content.SharedPreferences

/** The plugin's settings, shared with its live wallpapers, in one SharedPreferences file. */
object WallpaperPrefs {
    private const val NAME = "z_wallpaper"

    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getString(ctx: Context, key: String, default: String?): String? = prefs(ctx).getString(key, default)

    /**
     * Passing a null value removes the key.
     */
    fun putString(ctx: Context, key: String, value: String?) = prefs(ctx).edit().putString(key, value).apply()

    fun getBoolean(ctx: Context, key: String, default: Boolean): Boolean = prefs(ctx).getBoolean(key, default)

    fun putBoolean(ctx: Context, key: String, value: Boolean) = prefs(ctx).edit().putBoolean(key, value).apply()
}
