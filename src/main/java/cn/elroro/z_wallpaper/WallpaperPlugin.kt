package cn.elroro.z_wallpaper

import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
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
import java.util.concurrent.Executors

/** The plugin's start: answers every WallpaperApi channel on the messenger it is attached to. */
class WallpaperPlugin : WallpaperApi {

    companion object {
        const val TAG = "WallpaperPlugin"
    }

    private lateinit var context: Context

    // Downloads, file reads and wallpaper changes run here, off the caller's thread.
    private val executor = Executors.newSingleThreadExecutor()

    fun onAttachedToEngine(context: Context, messenger: aq) {
        this.context = context.applicationContext
        WallpaperApi.setUp(messenger, this)
    }

    fun onDetachedFromEngine(messenger: aq) {
        WallpaperApi.setUp(messenger, null)
    }

    // ==================== 设备信息 ====================
    override fun getPlatformVersion(callback: (Result<String>) -> Unit) {
        callback(Result.success("Android " + Build.VERSION.RELEASE))
    }

    override fun checkMaterialYouSupport(callback: (Result<MaterialYouSupportResult>) -> Unit) {
        val sdk = Build.VERSION.SDK_INT
        callback(Result.success(MaterialYouSupportResult(sdk >= Build.VERSION_CODES.S, sdk.toLong())))
    }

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
        callback(Result.success(Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)))
    }

    override fun isWallpaperActive(callback: (Result<Boolean>) -> Unit) = callback(runCatching {
        WallpaperManager.getInstance(context).wallpaperInfo?.packageName == context.packageName
    })

    // ==================== 系统页面 ====================
    override fun openWallpaperChooser(callback: (Result<Boolean>) -> Unit) = callback(runCatching {
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SET_WALLPAPER), null))
        true
    })

    override fun jumpToPermissionSettings(callback: (Result<Unit>) -> Unit) = callback(runCatching {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName)))
    })

    private fun startActivity(intent: Intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // ==================== 以下由后续实现 ====================
    private fun <T> notYet(callback: (Result<T>) -> Unit) = callback(Result.failure(UnsupportedOperationException("not yet")))

    override fun applyWallpaper(request: StaticWallpaperRequestData, callback: (Result<WallpaperApplyResult>) -> Unit) = notYet(callback)
    override fun prepareVideoWallpaper(request: VideoWallpaperRequestData, callback: (Result<WallpaperApplyResult>) -> Unit) = notYet(callback)
    override fun openLiveWallpaperPreview(request: VideoWallpaperRequestData, callback: (Result<WallpaperApplyResult>) -> Unit) = notYet(callback)
    override fun applyOpenGlWallpaper(request: OpenGlWallpaperRequestData, callback: (Result<WallpaperApplyResult>) -> Unit) = notYet(callback)
    override fun setHomeWallpaperFromUrl(url: String, force: Boolean, callback: (Result<Boolean>) -> Unit) = notYet(callback)
    override fun setLockWallpaperFromUrl(url: String, force: Boolean, callback: (Result<Boolean>) -> Unit) = notYet(callback)
    override fun setBothWallpaperFromUrl(url: String, force: Boolean, callback: (Result<Boolean>) -> Unit) = notYet(callback)
    override fun setWallpaper(url: String, force: Boolean, callback: (Result<Boolean>) -> Unit) = notYet(callback)
    override fun setHomeWallpaperFromFile(path: String, force: Boolean, callback: (Result<Boolean>) -> Unit) = notYet(callback)
    override fun setLockWallpaperFromFile(path: String, force: Boolean, callback: (Result<Boolean>) -> Unit) = notYet(callback)
    override fun setBothWallpaperFromFile(path: String, force: Boolean, callback: (Result<Boolean>) -> Unit) = notYet(callback)
    override fun setWallpaperFromFile(path: String, force: Boolean, callback: (Result<Boolean>) -> Unit) = notYet(callback)
    override fun setMaterialYouWallpaper(url: String, autoFallback: Boolean, useMaterialYouApi: Boolean, callback: (Result<Boolean>) -> Unit) = notYet(callback)
    override fun setLiveWallpaper(packageName: String, autoFallback: Boolean, callback: (Result<Boolean>) -> Unit) = notYet(callback)
    override fun downloadWallpaper(url: String, callback: (Result<Boolean>) -> Unit) = notYet(callback)
    override fun startWallpaperRotation(config: WallpaperRotationConfigData, callback: (Result<Boolean>) -> Unit) = notYet(callback)
    override fun stopWallpaperRotation(callback: (Result<Boolean>) -> Unit) = notYet(callback)
    override fun getWallpaperRotationStatus(callback: (Result<WallpaperRotationStatus?>) -> Unit) = notYet(callback)
    override fun rotateWallpaperNow(callback: (Result<Boolean>) -> Unit) = notYet(callback)
    override fun openParallaxWallpaperPreview(source: WallpaperSourceData, callback: (Result<Boolean>) -> Unit) = notYet(callback)
}
