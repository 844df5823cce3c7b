/*
 * Answers every WallpaperApi call: device queries, system screens, static wallpapers from a URL or
 * file, a timed rotation through URLs, and live wallpapers that read their settings from
 * WallpaperPrefs. Work that touches the network, files or WallpaperManager goes through
 * background, which runs it on one worker thread and hands the callback a Result. Apply-style
 * calls wrap their work in applyResult, so their errors return as a WallpaperApplyResult with
 * success false. Sources become local files through resolve, setStatic remembers the last source
 * per target, and rotation re-posts rotationTick on the main looper each interval until
 * stopRotation.
 */
package cn.elroro.z_wallpaper

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.service.wallpaper.WallpaperService
import android.util.Log
import unnamed.MaterialYouSupportResult
import unnamed.OpenGlWallpaperRequestData
import unnamed.StaticWallpaperRequestData
import unnamed.VideoWallpaperRequestData
import unnamed.WallpaperApi
import unnamed.WallpaperApplyResult
import unnamed.WallpaperCapabilities
import unnamed.WallpaperRotationConfigData
import unnamed.WallpaperRotationStatus
import unnamed.WallpaperSourceData
import unnamed.aq
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/** The plugin's start: answers every WallpaperApi channel on the messenger it is attached to. */
class WallpaperPlugin : WallpaperApi {

    companion object {
        const val TAG = "WallpaperPlugin"

        // The target of setWallpaper and setWallpaperFromFile: WallpaperManager's own default.
        private const val DEFAULT_TARGET = "default"

        private fun logError(msg: String, t: Throwable? = null) {
            Log.e(TAG, msg, t)
        }
    }

    /**
     * Set in onAttachedToEngine to the application context, so no activity is held; any call
     * before attaching fails when this is read.
     */
    private lateinit var context: Context

    // Downloads, file reads and wallpaper changes run here, off the caller's thread.
    private val executor = Executors.newSingleThreadExecutor()

    // Rotation: the config since the last start, and the index of the URL that the next step applies.
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Not cleared by stopRotation, so status and rotateWallpaperNow keep using the last config
     * after a stop.
     */
    private var rotation: WallpaperRotationConfigData? = null
    /**
     * Written on the executor thread by rotateStep and read on the main thread by
     * getWallpaperRotationStatus.
     */
    @Volatile
    private var rotationIndex = 0
    private var rotationRunning = false
    private val rotationTick = object : Runnable {
        override fun run() {
            // The step is only queued on the executor, and the next tick is posted at once, so
            // intervals are counted from scheduling, not from when a change finishes.
            rotateStep(null)
            // intervalMinutes is a Long, so the product is a Long: 15 minutes gives 900_000 ms
            // with no Int overflow.
            rotation?.let { handler.postDelayed(this, it.intervalMinutes * 60_000) }
        }
    }

    fun onAttachedToEngine(context: Context, messenger: aq) {
        this.context = context.applicationContext
        WallpaperApi.setUp(messenger, this)
    }

    fun onDetachedFromEngine(messenger: aq) {
        // The timer is stopped before the channel handler is removed, so no tick runs against a
        // detached plugin.
        stopRotation()
        WallpaperApi.setUp(messenger, null)
    }

    // ==================== 设备信息 ====================
    override fun getPlatformVersion(callback: (Result<String>) -> Unit) {
        callback(Result.success("Android " + Build.VERSION.RELEASE))
    }

    override fun checkMaterialYouSupport(callback: (Result<MaterialYouSupportResult>) -> Unit) {
        val sdk = Build.VERSION.SDK_INT
        // S is API 31; the SDK number is sent as a Long, e.g. 33 → (true, 33).
        callback(Result.success(MaterialYouSupportResult(sdk >= Build.VERSION_CODES.S, sdk.toLong())))
    }

    /**
     * A null WallpaperManager answers success(null), and any exception becomes a failure Result.
     */
    override fun getCapabilities(callback: (Result<WallpaperCapabilities?>) -> Unit) = callback(runCatching {
        (context.getSystemService(Context.WALLPAPER_SERVICE) as WallpaperManager?)?.let {
            WallpaperCapabilities(
                it.isWallpaperSupported && it.isSetWallpaperAllowed,
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            )
        }
    })

    override fun isXiaomiDevice(callback: (Result<Boolean>) -> Unit) {
        // Compared with the manufacturer string regardless of letter case.
        callback(Result.success(Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)))
    }

    override fun isWallpaperActive(callback: (Result<Boolean>) -> Unit) = callback(runCatching {
        // wallpaperInfo is null while a static wallpaper is shown, so the answer is then false.
        WallpaperManager.getInstance(context).wallpaperInfo?.packageName == context.packageName
    })

    // ==================== 系统页面 ====================
    override fun openWallpaperChooser(callback: (Result<Boolean>) -> Unit) = callback(runCatching {
        // true means the chooser activity was started, not that a wallpaper was set.
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SET_WALLPAPER), null))
        true
    })

    override fun jumpToPermissionSettings(callback: (Result<Unit>) -> Unit) = callback(runCatching {
        // The "package:" URI opens this app's own details page in Settings.
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName)))
    })

    private fun startActivity(intent: Intent) {
        // Starting an activity from a non-activity context such as the application context needs
        // FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // ==================== 静态壁纸 ====================
    override fun setHomeWallpaperFromUrl(url: String, force: Boolean, callback: (Result<Boolean>) -> Unit) =
        background(callback) { setStatic(WallpaperSourceData(url = url), "home", force) }

    /**
     * The URL and file setters differ only in which source field is filled and in the target
     * string; each runs setStatic on the executor and answers false when the device refuses, or a
     * failure on errors.
     */
    override fun setLockWallpaperFromUrl(url: String, force: Boolean, callback: (Result<Boolean>) -> Unit) =
        background(callback) { setStatic(WallpaperSourceData(url = url), "lock", force) }

    override fun setBothWallpaperFromUrl(url: String, force: Boolean, callback: (Result<Boolean>) -> Unit) =
        background(callback) { setStatic(WallpaperSourceData(url = url), "both", force) }

    /**
     * DEFAULT_TARGET makes setStatic use the one-argument setBitmap.
     */
    override fun setWallpaper(url: String, force: Boolean, callback: (Result<Boolean>) -> Unit) =
        background(callback) { setStatic(WallpaperSourceData(url = url), DEFAULT_TARGET, force) }

    override fun setHomeWallpaperFromFile(path: String, force: Boolean, callback: (Result<Boolean>) -> Unit) =
        background(callback) { setStatic(WallpaperSourceData(filePath = path), "home", force) }

    override fun setLockWallpaperFromFile(path: String, force: Boolean, callback: (Result<Boolean>) -> Unit) =
        background(callback) { setStatic(WallpaperSourceData(filePath = path), "lock", force) }

    override fun setBothWallpaperFromFile(path: String, force: Boolean, callback: (Result<Boolean>) -> Unit) =
        background(callback) { setStatic(WallpaperSourceData(filePath = path), "both", force) }

    override fun setWallpaperFromFile(path: String, force: Boolean, callback: (Result<Boolean>) -> Unit) =
        background(callback) { setStatic(WallpaperSourceData(filePath = path), DEFAULT_TARGET, force) }

    override fun applyWallpaper(request: StaticWallpaperRequestData, callback: (Result<WallpaperApplyResult>) -> Unit) =
        background(callback) {
            // check turns a false from setStatic into an IllegalStateException, which applyResult
            // reports as success false with "wallpaper cannot be set".
            applyResult { check(setStatic(request.source, request.target, request.force)) { "wallpaper cannot be set" } }
        }

    override fun setMaterialYouWallpaper(url: String, autoFallback: Boolean, useMaterialYouApi: Boolean, callback: (Result<Boolean>) -> Unit) {
        // On Android 12+ setting home and lock together lets the system derive its Material You colours.
        val target = when {
            useMaterialYouApi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> "both"
            // Example: useMaterialYouApi on API 30 with autoFallback true falls to DEFAULT_TARGET;
            // with both flags false the call answers false and does no work.
            autoFallback -> DEFAULT_TARGET
            else -> return callback(Result.success(false))
        }
        // force is true, so the same URL is applied again even if it was the last one set.
        background(callback) { setStatic(WallpaperSourceData(url = url), target, true) }
    }

    override fun downloadWallpaper(url: String, callback: (Result<Boolean>) -> Unit) = background(callback) {
        // open throws for HTTP status 400 and above before any MediaStore row is created.
        val connection = open(url)
        val values = ContentValues().apply {
            // The display name is the URL's last path segment, e.g. ".../a/b.png" → "b.png"; the
            // MIME type is the Content-Type header, or image/jpeg when there is none.
            put(MediaStore.Images.Media.DISPLAY_NAME, Uri.parse(url).lastPathSegment)
            put(MediaStore.Images.Media.MIME_TYPE, connection.contentType ?: "image/jpeg")
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IOException("MediaStore insert failed: $url")
        resolver.openOutputStream(uri)!!.use { out -> connection.inputStream.use { it.copyTo(out) } }
        true
    }

    /**
     * Sets the source's image for target home, lock, both or [DEFAULT_TARGET]; false when this
     * device does not let the app set wallpapers. Without force, the source last applied to the
     * target is not set again.
     */
    private fun setStatic(source: WallpaperSourceData, target: String, force: Boolean): Boolean {
        // An unknown target throws IllegalArgumentException before WallpaperManager is touched.
        val flags = when (target) {
            "home" -> WallpaperManager.FLAG_SYSTEM
            "lock" -> WallpaperManager.FLAG_LOCK
            "both" -> WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK
            DEFAULT_TARGET -> 0
            else -> throw IllegalArgumentException("unknown target: $target")
        }
        val manager = WallpaperManager.getInstance(context)
        // A refusing device yields false rather than an exception.
        if (!manager.isWallpaperSupported || !manager.isSetWallpaperAllowed) return false
        val key = "last_source_$target"
        // A non-empty filePath wins over the URL, and this string is what gets recorded for the
        // target.
        val name = source.filePath?.takeIf { it.isNotEmpty() } ?: source.url
        // Example: without force, asking "home" for the same URL that "last_source_home" already
        // holds answers true without downloading or setting anything.
        if (!force && name != null && name == WallpaperPrefs.getString(context, key, null)) return true
        val file = resolve(source)
        // decodeFile returns null for data that is not an image, which becomes an IOException.
        val bitmap = BitmapFactory.decodeFile(file.path) ?: throw IOException("not an image: $file")
        // The four-argument form takes a null crop (the whole image), allows backup, and applies
        // only to the chosen screens.
        if (flags == 0) manager.setBitmap(bitmap) else manager.setBitmap(bitmap, null, true, flags)
        // Recorded only after setBitmap returns, so a failed attempt does not block a retry of the
        // same source.
        WallpaperPrefs.putString(context, key, name)
        return true
    }

    // ==================== 轮播 ====================
    override fun startWallpaperRotation(config: WallpaperRotationConfigData, callback: (Result<Boolean>) -> Unit) {
        // An empty URL list or an interval under one minute is answered with false and changes
        // nothing.
        if (config.urls.isEmpty() || config.intervalMinutes < 1) return callback(Result.success(false))
        // Clearing any pending tick first keeps a restart from running two timer chains.
        handler.removeCallbacks(rotationTick)
        rotation = config
        rotationIndex = 0
        rotationRunning = true
        // The first change comes after one full interval, not at once; the index restarts at 0.
        handler.postDelayed(rotationTick, config.intervalMinutes * 60_000)
        callback(Result.success(true))
    }

    override fun rotateWallpaperNow(callback: (Result<Boolean>) -> Unit) {
        // False only when no rotation was ever started; it still works after a stop because the
        // config is kept.
        if (rotation == null) return callback(Result.success(false))
        rotateStep(callback)
    }

    override fun stopWallpaperRotation(callback: (Result<Boolean>) -> Unit) {
        stopRotation()
        callback(Result.success(true))
    }

    override fun getWallpaperRotationStatus(callback: (Result<WallpaperRotationStatus?>) -> Unit) {
        callback(Result.success(rotation?.let {
            // currentIndex is the index of the next URL to apply, not of the one shown.
            WallpaperRotationStatus(rotationRunning, rotationIndex.toLong(), it.urls.size.toLong(), it.intervalMinutes)
        }))
    }

    /** Applies the next URL to the rotation's target on the executor, then moves the index on. */
    private fun rotateStep(callback: ((Result<Boolean>) -> Unit)?) {
        // Without a config no step runs and the callback is never invoked; rotateWallpaperNow
        // checks for null before calling.
        val config = rotation ?: return
        // Errors are logged and then passed on; timer ticks pass a null callback, so for them the
        // log is all.
        background<Boolean>({ result ->
            result.exceptionOrNull()?.let { logError("rotation step failed", it) }
            callback?.invoke(result)
        }) {
            try {
                // force is true so every step sets the image even when it matches the last source
                // for the target.
                setStatic(WallpaperSourceData(url = config.urls[rotationIndex]), config.target, true)
                true
            } finally {
                // In finally, so a failing URL still advances the rotation: with 3 URLs, index 2
                // becomes (2 + 1) % 3 = 0.
                rotationIndex = (rotationIndex + 1) % config.urls.size
            }
        }
    }

    private fun stopRotation() {
        // Only the pending tick is removed; a step already queued on the executor still runs.
        handler.removeCallbacks(rotationTick)
        rotationRunning = false
    }

    // ==================== 动态壁纸 ====================
    override fun openParallaxWallpaperPreview(source: WallpaperSourceData, callback: (Result<Boolean>) -> Unit) =
        background(callback) {
            // The path is stored before the preview opens; a URL source is downloaded first by
            // resolve.
            WallpaperPrefs.putString(context, "image_path", resolve(source).path)
            openLivePreview(ComponentName(context, ParallaxWallpaper::class.java))
            true
        }

    override fun prepareVideoWallpaper(request: VideoWallpaperRequestData, callback: (Result<WallpaperApplyResult>) -> Unit) =
        background(callback) { applyResult { prepareVideo(request) } }

    override fun openLiveWallpaperPreview(request: VideoWallpaperRequestData, callback: (Result<WallpaperApplyResult>) -> Unit) =
        background(callback) {
            applyResult {
                prepareVideo(request)
                openLivePreview(ComponentName(context, VideoWallpaper::class.java))
            }
        }

    override fun applyOpenGlWallpaper(request: OpenGlWallpaperRequestData, callback: (Result<WallpaperApplyResult>) -> Unit) =
        background(callback) {
            applyResult {
                // OpenGlWallpaper's engine reads this key in onCreate, so it must be written
                // before the preview opens.
                WallpaperPrefs.putString(context, "gl_image_path", resolve(request.source).path)
                openLivePreview(ComponentName(context, OpenGlWallpaper::class.java))
            }
        }

    override fun setLiveWallpaper(packageName: String, autoFallback: Boolean, callback: (Result<Boolean>) -> Unit) = callback(runCatching {
        // Picks the first service in the package that handles the wallpaper service action, or
        // null when there is none.
        val service = context.packageManager
            .queryIntentServices(Intent(WallpaperService.SERVICE_INTERFACE).setPackage(packageName), 0)
            .firstOrNull()?.serviceInfo
        when {
            service != null -> openLivePreview(ComponentName(service.packageName, service.name))
            autoFallback -> startActivity(Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER))
            else -> return@runCatching false
        }
        true
    })

    private fun prepareVideo(request: VideoWallpaperRequestData) {
        // VideoWallpaper reads both keys when its surface is created.
        WallpaperPrefs.putString(context, "video_path", resolve(request.source).path)
        WallpaperPrefs.putBoolean(context, "video_mute", request.mute)
    }

    private fun openLivePreview(component: ComponentName) {
        // Opens the system's live wallpaper preview for this component; the user confirms there.
        startActivity(Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component))
    }

    // ==================== 来源 ====================
    /** The source's file: its path when set, else its URL downloaded into the files dir. */
    private fun resolve(source: WallpaperSourceData): File {
        // A non-empty filePath must exist, or FileNotFoundException is thrown; an empty one falls
        // through to the URL.
        source.filePath?.takeIf { it.isNotEmpty() }?.let {
            return File(it).takeIf(File::exists) ?: throw FileNotFoundException(it)
        }
        // With neither field set the message is "empty source", which applyResult passes back to
        // the caller.
        val url = source.url?.takeIf { it.isNotEmpty() } ?: throw IllegalArgumentException("empty source")
        // The name comes from the URL's hash code, so the same URL maps to the same file, which is
        // overwritten by a fresh download on every call.
        val file = File(context.filesDir, "wallpaper_" + Integer.toHexString(url.hashCode()))
        open(url).inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    private fun open(url: String): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Reading responseCode sends the request and waits for the status line.
        if (connection.responseCode >= 400) {
            connection.disconnect()
            throw IOException("HTTP ${connection.responseCode}: $url")
        }
        return connection
    }

    /** Runs the work on the executor and answers with its value, or its exception as a failure. */
    private fun <T> background(callback: (Result<T>) -> Unit, work: () -> T) {
        // runCatching catches every Throwable from the work, so the callback is always invoked,
        // with either the value or the error.
        executor.execute { callback(runCatching(work)) }
    }

    /**
     * Catches Exception only; the message falls back to toString() when the exception has none.
     */
    private fun applyResult(work: () -> Unit): WallpaperApplyResult = try {
        work()
        WallpaperApplyResult(true, null)
    } catch (e: Exception) {
        logError("apply failed", e)
        WallpaperApplyResult(false, e.message ?: e.toString())
    }
}
