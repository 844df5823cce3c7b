/*
 * Drives the plugin's wallpaper rotation through its message channels under Robolectric. It checks
 * the result by reading the size of the home bitmap from the shadow WallpaperManager. Each test
 * gets a fresh image server, closed afterwards, and a fresh Channels pair. The main test advances
 * the main looper's virtual clock to fire the rotation timer, then polls with awaitIndex before
 * reading the wallpaper.
 */
package cn.elroro.z_wallpaper

import android.app.WallpaperManager
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.WallpaperRotationConfigData
import unnamed.WallpaperRotationStatus
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RotationTest {
    private val wallpapers = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
    private val looper = shadowOf(Looper.getMainLooper())
    private val server = ImageServer()
    private val channels = Channels()

    @After
    fun tearDown() = server.close()

    private fun home() = wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM)?.let { "${it.width}x${it.height}" }

    /**
     * The reply is a one-element list whose item is null until a rotation has ever been started;
     * the !! makes the helper throw if the channel gives no reply at all.
     */
    private fun status() = channels.call("getWallpaperRotationStatus")!![0] as WallpaperRotationStatus?

    /** Steps run on the plugin's executor: waits until one has moved the next index to [index]. */
    private fun awaitIndex(index: Long): WallpaperRotationStatus {
        // 400 polls 25 ms apart allow about ten seconds of real time before the test fails with
        // the last status seen.
        repeat(400) {
            status()!!.takeIf { it.currentIndex == index }?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("next index never became $index: ${status()}")
    }

    @Test
    fun rotatesOnTheTimerAndOnDemandUntilStopped() {
        assertEquals(null, status())
        val config = WallpaperRotationConfigData(listOf(server.url("10x10.png"), server.url("20x20.png")), 2, "home")
        assertEquals(listOf(true), channels.call("startWallpaperRotation", config))
        // Right after start, nothing has been applied yet and the next index, the second field, is
        // still 0.
        assertEquals(WallpaperRotationStatus(true, 0, 2, 2), status())

        // Advancing the clock by the 2-minute interval fires one tick: it applies image 0 (10x10)
        // and moves the next index to 1; the second tick applies 20x20 and wraps the index back to
        // 0.
        looper.idleFor(Duration.ofMinutes(2))
        awaitIndex(1)
        assertEquals("10x10", home())
        looper.idleFor(Duration.ofMinutes(2))
        awaitIndex(0)
        assertEquals("20x20", home())

        // An on-demand rotation applies the image at the next index (0, so 10x10), and the test
        // reads home() at once without polling.
        assertEquals(listOf(true), channels.call("rotateWallpaperNow"))
        assertEquals("10x10", home())

        assertEquals(listOf(true), channels.call("stopWallpaperRotation"))
        // Duration.ZERO means nothing is left queued on the main looper, so stopping cancelled the
        // pending tick; idling ten minutes then changes nothing.
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
        looper.idleFor(Duration.ofMinutes(10))
        // After stop, the status stays readable but inactive, keeping next index 1 from the
        // on-demand rotation.
        assertEquals(WallpaperRotationStatus(false, 1, 2, 2), status())
        assertEquals("10x10", home())

        // Detaching from the engine while a rotation runs must also leave no tick queued.
        channels.call("startWallpaperRotation", config)
        channels.plugin.onDetachedFromEngine(channels.messenger)
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }

    @Test
    fun refusesAnEmptyListOrAShortInterval() {
        // With no rotation configured, an on-demand rotation answers false.
        assertEquals(listOf(false), channels.call("rotateWallpaperNow"))
        assertEquals(listOf(false), channels.call("startWallpaperRotation", WallpaperRotationConfigData(emptyList(), 5, "home")))
        // An interval of 0 is refused even with a valid list, and neither refusal leaves a status
        // behind.
        val short = WallpaperRotationConfigData(listOf(server.url("1x1.png")), 0, "home")
        assertEquals(listOf(false), channels.call("startWallpaperRotation", short))
        assertEquals(null, status())
    }
}
