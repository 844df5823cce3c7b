/*
 * Checks the plugin's one-shot wallpaper calls: home, lock or both from a URL or a file, the force
 * flag, error replies, the fallback of the Material You call, and saving a download to MediaStore.
 * Every image is a PNG whose width and height identify the call that produced it. Reading a flag's
 * bitmap size from the shadow WallpaperManager therefore shows which source landed on which
 * target.
 */
package cn.elroro.z_wallpaper

import android.app.WallpaperManager
import android.app.WallpaperManager.FLAG_LOCK
import android.app.WallpaperManager.FLAG_SYSTEM
import android.provider.MediaStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.StaticWallpaperRequestData
import unnamed.WallpaperApplyResult
import unnamed.WallpaperSourceData
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StaticWallpaperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wallpapers = shadowOf(WallpaperManager.getInstance(app))
    private val server = ImageServer()
    private val channels = Channels()

    @After
    fun tearDown() = server.close()

    /**
     * Writes a generated PNG into the app cache and returns its path; writing the same name again
     * replaces the bytes, which the force test relies on.
     */
    private fun file(name: String, w: Int, h: Int) = File(app.cacheDir, name).apply { writeBytes(png(w, h)) }.path

    private fun size(flag: Int) = wallpapers.getBitmap(flag)?.let { "${it.width}x${it.height}" }

    @Test
    fun eachTargetFromUrlAndFile() {
        val both = FLAG_SYSTEM or FLAG_LOCK
        // Each row names a method, the flags it must set and a flag it must leave alone (0 when it
        // sets both). The index makes each image distinct: row 3, setLockWallpaperFromFile, uses a
        // 13x20 file.
        listOf(
            Triple("setHomeWallpaperFromUrl", FLAG_SYSTEM, FLAG_LOCK), Triple("setHomeWallpaperFromFile", FLAG_SYSTEM, FLAG_LOCK),
            Triple("setLockWallpaperFromUrl", FLAG_LOCK, FLAG_SYSTEM), Triple("setLockWallpaperFromFile", FLAG_LOCK, FLAG_SYSTEM),
            Triple("setBothWallpaperFromUrl", both, 0), Triple("setBothWallpaperFromFile", both, 0),
            Triple("setWallpaper", both, 0), Triple("setWallpaperFromFile", both, 0),
        ).forEachIndexed { i, (method, set, other) ->
            val source = if (method.endsWith("File")) file("$i.png", 10 + i, 20) else server.url("${10 + i}x20.png")
            // The method name is the assertion message, so a failure names its row.
            assertEquals(method, listOf(true), channels.call(method, source, true))
            for (flag in listOf(FLAG_SYSTEM, FLAG_LOCK).filter { it and set != 0 }) assertEquals(method, "${10 + i}x20", size(flag))
            // This only checks that the untouched target does not show this row's image; it may
            // still hold an earlier row's.
            if (other != 0) assertEquals(method, false, size(other) == "${10 + i}x20")
        }
    }

    @Test
    fun forceFalseSkipsTheLastSource() {
        val path = file("a.png", 10, 10)
        // With force false, the second call for the same path is expected not to re-apply,
        // although the file now holds 30x30; force true does read the new image.
        assertEquals(listOf(true), channels.call("setHomeWallpaperFromFile", path, false))
        file("a.png", 30, 30)
        assertEquals(listOf(true), channels.call("setHomeWallpaperFromFile", path, false))
        assertEquals("10x10", size(FLAG_SYSTEM))
        assertEquals(listOf(true), channels.call("setHomeWallpaperFromFile", path, true))
        assertEquals("30x30", size(FLAG_SYSTEM))
    }

    @Test
    fun failuresAndRefusals() {
        // A failure replies with a list whose first element is the exception's simple class name.
        assertEquals("IllegalArgumentException", channels.call("setHomeWallpaperFromUrl", "", true)!![0])
        assertEquals("IOException", channels.call("setLockWallpaperFromUrl", server.url("missing.png"), true)!![0])
        assertEquals("FileNotFoundException", channels.call("setBothWallpaperFromFile", "/no/such.png", true)!![0])
        // The source has a url and a null path; an unknown target comes back as an unsuccessful
        // result with a message rather than as an error.
        val request = StaticWallpaperRequestData(WallpaperSourceData(server.url("5x5.png"), null), "desk", true)
        assertEquals(listOf(WallpaperApplyResult(false, "unknown target: desk")), channels.call("applyWallpaper", request))
        assertEquals(listOf(WallpaperApplyResult(true, null)), channels.call("applyWallpaper", request.copy(target = "lock")))
        assertEquals("5x5", size(FLAG_LOCK))

        // Once setting wallpapers is disallowed, the direct call replies false, applyWallpaper
        // reports failure, and no home bitmap is written by either.
        wallpapers.setIsSetWallpaperAllowed(false)
        assertEquals(listOf(false), channels.call("setHomeWallpaperFromUrl", server.url("5x5.png"), true))
        assertEquals(false, (channels.call("applyWallpaper", request.copy(target = "home"))!![0] as WallpaperApplyResult).success)
        assertNull(size(FLAG_SYSTEM))
    }

    @Test
    fun materialYouFallsBackOnlyWhenAllowed() {
        // With the second argument false, the call fails and sets nothing; with it true, it falls
        // back to a plain home wallpaper.
        assertEquals(listOf(false), channels.call("setMaterialYouWallpaper", server.url("8x9.png"), false, false))
        assertNull(size(FLAG_SYSTEM))
        assertEquals(listOf(true), channels.call("setMaterialYouWallpaper", server.url("8x9.png"), true, false))
        assertEquals("8x9", size(FLAG_SYSTEM))
    }

    @Test
    fun downloadSavesIntoMediaStore() {
        assertEquals(listOf(true), channels.call("downloadWallpaper", server.url("6x7.png")))
        // Exactly one insert is expected, into external images, with the display name taken from
        // the URL's last segment.
        val insert = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("6x7.png", insert.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        // The test assumes the first inserted row got id 1 and compares the bytes stored there
        // with a freshly generated 6x7 PNG.
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build()
        assertEquals(png(6, 7).toList(), app.contentResolver.openInputStream(uri)!!.readBytes().toList())
    }
}
