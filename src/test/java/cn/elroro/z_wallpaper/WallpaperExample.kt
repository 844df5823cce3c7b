/*
 * Has no assertions, so it passes whenever the call returns, including when the reply is null
 * because nothing answered.
 */
package cn.elroro.z_wallpaper

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's example: sends the method named by -Dcall (default getPlatformVersion) with the
 * comma-separated -Dargs and prints the reply list. Surefire's default pattern skips it.
 */
@RunWith(RobolectricTestRunner::class)
class WallpaperExample {
    @Test
    fun run() {
        // Exact true or false becomes a Boolean and everything else stays a String, so numbers
        // cannot be sent; empty pieces, as from an unset -Dargs, are dropped.
        val args = System.getProperty("args").orEmpty().split(",").filter { it.isNotEmpty() }
            .map<String, Any> { it.toBooleanStrictOrNull() ?: it }
        println(Channels().call(System.getProperty("call") ?: "getPlatformVersion", *args.toTypedArray()))
    }
}
