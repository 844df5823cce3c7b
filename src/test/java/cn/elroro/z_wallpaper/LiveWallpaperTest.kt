/*
 * Checks the live wallpapers end to end under Robolectric: each test calls the plugin through
 * Channels, reads the preview activity it started and the settings it stored, then builds the
 * wallpaper's engine by hand and drives its callbacks. Sensors and media players are shadows, so
 * assertions read their recorded listeners, states and log lines. The image is a 12 x 34 PNG
 * written to the cache dir.
 */
package cn.elroro.z_wallpaper

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.util.DataSource
import unnamed.OpenGlWallpaperRequestData
import unnamed.VideoWallpaperRequestData
import unnamed.WallpaperApplyResult
import unnamed.WallpaperSourceData
import java.io.File
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class LiveWallpaperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val channels = Channels()
    private val image = File(app.cacheDir, "live.png").apply { writeBytes(png(12, 34)) }.path
    /**
     * Only filePath is set, so resolve uses the file as it is and nothing is downloaded.
     */
    private val source = WallpaperSourceData(null, image)

    /**
     * Returns null when no activity was started; otherwise it also asserts that the activity was
     * the live wallpaper preview.
     */
    private fun previewed(): ComponentName? = shadowOf(app).nextStartedActivity?.let {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, it.action)
        it.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java)
    }

    /**
     * Nothing attaches the engine here, so the test calls onCreate itself with the engine's own
     * holder.
     */
    private fun <T : WallpaperService> engine(service: Class<T>) =
        Robolectric.setupService(service).onCreateEngine().apply { onCreate(surfaceHolder) }

    @Test
    fun parallaxPreviewShowsTheImageAndFollowsTheSensorWhileVisible() {
        // listOf(true) is the wrapped success reply.
        assertEquals(listOf(true), channels.call("openParallaxWallpaperPreview", source))
        assertEquals(ComponentName(app, ParallaxWallpaper::class.java), previewed())

        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The sensor is added before the engine is built, so the engine can find it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR))
        val engine = engine(ParallaxWallpaper::class.java)
        engine.onSurfaceCreated(engine.surfaceHolder)
        engine.onVisibilityChanged(true)
        assertTrue(ShadowLog.getLogsForTag(ParallaxWallpaper.TAG).any { it.msg == "Bitmap loaded: 12x34" })
        // The listener is registered only while the wallpaper is visible.
        assertTrue(shadowOf(sensors).hasListener(engine as ParallaxWallpaper.ParallaxEngine))
        engine.onVisibilityChanged(false)
        assertFalse(shadowOf(sensors).hasListener(engine))
    }

    @Test
    fun parallaxOffsetFollowsTiltFromTheRestingPosition() {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR)
        shadowOf(sensors).addSensor(sensor)
        val engine = engine(ParallaxWallpaper::class.java)
        engine.onVisibilityChanged(true)
        // Held upright for reading (pitch -60), then tilted back by 5 degrees; roll stays 5.
        for (pitch in listOf(-60.0, -55.0)) {
            // Example for pitch -60: a = 60° / 2 ≈ 0.524 rad and b = 2.5° ≈ 0.0436 rad; the four
            // values are the rotation vector's x, y, z and w.
            val a = Math.toRadians(-pitch) / 2
            val b = Math.toRadians(5.0) / 2
            val values = doubleArrayOf(sin(a) * cos(b), cos(a) * sin(b), sin(a) * sin(b), cos(a) * cos(b))
            val event = SensorEventBuilder.newBuilder(sensor, values.map { it.toFloat() }.toFloatArray())
            // Two events are sent; the second differs from the first by 5 degrees of pitch, with
            // the same roll.
            shadowOf(sensors).sendSensorEventToListeners(event.build())
        }
        val last = ShadowLog.getLogsForTag(ParallaxWallpaper.TAG).last { it.msg.startsWith("sensor:") }.msg
        // The last sensor log line must show offsetY within 0.01 of 10.
        assertEquals(10f, last.substringAfter("offsetY=").toFloat(), 0.01f)
    }

    @Test
    fun videoWallpaperPlaysThePreparedVideoWhileVisible() {
        val request = VideoWallpaperRequestData(source, true)
        // Preparing only stores settings, so no activity is started.
        assertEquals(listOf(WallpaperApplyResult(true, null)), channels.call("prepareVideoWallpaper", request))
        assertNull(previewed())
        assertEquals(listOf(WallpaperApplyResult(true, null)), channels.call("openLiveWallpaperPreview", request))
        assertEquals(ComponentName(app, VideoWallpaper::class.java), previewed())
        // A file source resolves to its own path, so the stored video path is the image path
        // itself.
        assertEquals(image, WallpaperPrefs.getString(app, "video_path", null))
        assertTrue(WallpaperPrefs.getBoolean(app, "video_mute", false))
        val empty = request.copy(source = WallpaperSourceData(null, null))
        // An empty source fails inside resolve, and the reply carries its message instead of a
        // failed Result.
        assertEquals(listOf(WallpaperApplyResult(false, "empty source")), channels.call("prepareVideoWallpaper", empty))

        // Registers a 1000 ms duration with no preparation delay, so the shadow player's prepare
        // completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(image), ShadowMediaPlayer.MediaInfo(1000, 0))
        val players = mutableListOf<ShadowMediaPlayer>()
        // Records the shadow of every player created, to reach the one the engine makes.
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow -> players += shadow }
        val engine = engine(VideoWallpaper::class.java)
        engine.onSurfaceCreated(engine.surfaceHolder)
        // single() also checks that exactly one player was created.
        val player = players.single()
        assertEquals(DataSource.toDataSource(image), player.dataSource)
        // mute = true leads to setVolume(0, 0).
        assertEquals(0f, player.leftVolume)
        // PREPARED, not STARTED, because the engine has not been made visible yet.
        assertEquals(State.PREPARED, player.state)
        engine.onVisibilityChanged(true)
        assertEquals(State.STARTED, player.state)
        engine.onVisibilityChanged(false)
        assertEquals(State.PAUSED, player.state)
        // onDestroy releases the player, which puts it in END.
        engine.onDestroy()
        assertEquals(State.END, player.state)
    }

    @Test
    fun openGlWallpaperRunsThroughItsLifecycle() {
        val result = channels.call("applyOpenGlWallpaper", OpenGlWallpaperRequestData(source))
        assertEquals(listOf(WallpaperApplyResult(true, null)), result)
        assertEquals(ComponentName(app, OpenGlWallpaper::class.java), previewed())
        assertEquals(image, WallpaperPrefs.getString(app, "gl_image_path", null))
        val engine = engine(OpenGlWallpaper::class.java)
        // Passes as long as none of these lifecycle calls throws.
        engine.onVisibilityChanged(true)
        engine.onVisibilityChanged(false)
        engine.onDestroy()
    }

    @Test
    fun setLiveWallpaperOpensThePackagesServiceOrFallsBack() {
        // The app's own package has a wallpaper service, so the preview opens for a component in
        // that package.
        assertEquals(listOf(true), channels.call("setLiveWallpaper", app.packageName, false))
        assertEquals(app.packageName, previewed()!!.packageName)
        // An unknown package without fallback answers false and starts nothing.
        assertEquals(listOf(false), channels.call("setLiveWallpaper", "com.example.none", false))
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf(true), channels.call("setLiveWallpaper", "com.example.none", true))
        // With fallback, the live wallpaper chooser is opened instead.
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun activeOnceTheComponentIsOurs() {
        // setWallpaperComponent needs this permission and is looked up by name at run time.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT")
        val manager = WallpaperManager.getInstance(app)
        WallpaperManager::class.java.getMethod("setWallpaperComponent", ComponentName::class.java)
            .invoke(manager, ComponentName(app, ParallaxWallpaper::class.java))
        // wallpaperInfo now names this app's package, so the plugin answers true.
        assertEquals(listOf(true), channels.call("isWallpaperActive"))
    }
}
