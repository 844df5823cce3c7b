/*
 * Covers the plugin's device queries, the capability report, the activities it launches, its
 * message codec and the life of its channels. All of these go through Channels. The expected
 * values assume Robolectric emulates API level 35, which is Android 15.
 */
package cn.elroro.z_wallpaper

import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import unnamed.LoopbackMessenger
import unnamed.MaterialYouSupportResult
import unnamed.StaticWallpaperRequestData
import unnamed.WallpaperApi
import unnamed.WallpaperCapabilities
import unnamed.WallpaperSourceData

@RunWith(RobolectricTestRunner::class)
class WallpaperPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val channels = Channels()

    @Test
    fun deviceInfo() {
        assertEquals(listOf("Android 15"), channels.call("getPlatformVersion"))
        // 35 is the emulated SDK level reported alongside support.
        assertEquals(listOf(MaterialYouSupportResult(true, 35)), channels.call("checkMaterialYouSupport"))
        assertEquals(listOf(false), channels.call("isXiaomiDevice"))
        // Robolectric resets ShadowBuild between tests, so the changed manufacturer does not leak
        // into other tests.
        ShadowBuild.setManufacturer("XIAOMI")
        assertEquals(listOf(true), channels.call("isXiaomiDevice"))
    }

    @Test
    fun capabilities() {
        // The live wallpaper feature is switched on first so all three capabilities read true;
        // disallowing setting then clears only the first field.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER, true)
        assertEquals(listOf(WallpaperCapabilities(true, true, true)), channels.call("getCapabilities"))
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false)
        assertEquals(listOf(WallpaperCapabilities(false, true, true)), channels.call("getCapabilities"))
    }

    @Test
    fun wallpaperNotActiveByDefault() {
        assertEquals(listOf(false), channels.call("isWallpaperActive"))
    }

    @Test
    fun systemPagesOpenAsNewTasks() {
        // The chooser must wrap ACTION_SET_WALLPAPER and carry FLAG_ACTIVITY_NEW_TASK, which
        // Android requires when an activity is started from an application context.
        assertEquals(listOf(true), channels.call("openWallpaperChooser"))
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SET_WALLPAPER, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

        // A method with no result replies with a list holding one null.
        assertEquals(listOf(null), channels.call("jumpToPermissionSettings"))
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:cn.elroro.z_wallpaper", settings.dataString)
    }

    @Test
    fun codecRoundTripsNestedMessages() {
        val request = StaticWallpaperRequestData(WallpaperSourceData("http://x/a.png", null), "lock", true)
        // The message mixes the request data classes, a nested list, a map with a Long, a Double
        // and a ByteArray, so both the base types and the codec's own types must survive a round
        // trip.
        val message = listOf(request, listOf(WallpaperSourceData(null, "/a.png")), mapOf("n" to 7L), 1.5, byteArrayOf(1))
        val decoded = WallpaperApi.codec.decodeMessage(WallpaperApi.codec.encodeMessage(message)) as List<*>
        // The ByteArray is compared separately because arrays compare by identity, so list
        // equality would fail on it.
        assertEquals(message.take(4), decoded.take(4))
        assertEquals(listOf(1.toByte()), (decoded[4] as ByteArray).toList())
    }

    @Test
    fun channelsFollowSuffixAndDetach() {
        val suffixed = LoopbackMessenger()
        // With suffix "2", every channel name gains ".2"; the plain name has no handler on this
        // messenger, which answers an unhandled channel with null.
        WallpaperApi.setUp(suffixed, channels.plugin, "2")
        assertEquals(listOf("Android 15"), send(suffixed, PREFIX + "getPlatformVersion.2", null))
        assertNull(send(suffixed, PREFIX + "getPlatformVersion", null))
        // After detach the original messenger has no handlers left, so calls get null instead of a
        // reply list.
        channels.plugin.onDetachedFromEngine(channels.messenger)
        assertNull(channels.call("getPlatformVersion"))
        assertNull(channels.call("isWallpaperActive"))
    }
}
