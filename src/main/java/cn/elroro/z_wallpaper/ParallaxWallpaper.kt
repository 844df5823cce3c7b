/*
 * Shows a live wallpaper that draws one image file, read from the path stored under "image_path"
 * in WallpaperPrefs, scaled to cover the screen, centered, and shifted by how far the device has
 * tilted from its resting angle. Engine lifecycle callbacks keep three flags (visible,
 * surfaceReady, destroyed) up to date, load the bitmap, register the rotation sensor and start or
 * stop a redraw loop on the main looper. onSensorChanged writes offsetX and offsetY,
 * recalculateBasePosition writes scale, baseX and baseY, and drawFrame reads all of them on every
 * frame. The loop runs only while the engine is visible, has a surface and holds a bitmap.
 */
package cn.elroro.z_wallpaper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.SurfaceHolder
import java.io.File
import kotlin.math.abs

class ParallaxWallpaper : WallpaperService() {

    companion object {
        const val TAG = "ParallaxEngine"

        // ========== 日志开关 ==========
        @Volatile
        private var enabled: Boolean = true

        fun setEnabled(value: Boolean) {
            enabled = value
        }

        private fun logDebug(msg: String) {
            if (enabled) Log.d(TAG, msg)
        }

        private fun logError(msg: String, t: Throwable? = null) {
            if (enabled) Log.e(TAG, msg, t)
        }

        private fun logInfo(msg: String) {
            if (enabled) Log.i(TAG, msg)
        }
    }

    override fun onCreateEngine(): Engine = ParallaxEngine()

    @Suppress("DEPRECATION")
    inner class ParallaxEngine : Engine(), SensorEventListener {

        // Path of the file currently decoded into bitmap; compared with the stored path so the
        // same image is not decoded again.
        private var imagePath: String? = null
        private var bitmap: Bitmap? = null
        private var surfaceReady = false
        private var visible = false
        private var destroyed = false

        private val matrix = Matrix()
        // Cover scale and top-left position of the centered image, set by recalculateBasePosition
        // and read by drawFrame.
        private var scale = 1f
        private var baseX = 0f
        private var baseY = 0f

        // 绘制循环
        private val handler = Handler(Looper.getMainLooper())
        // Draws one frame and then reposts itself 16 ms later, about 60 frames per second; once
        // any condition fails it stops reposting, and the loop ends until startDrawLoop posts it
        // again.
        private val drawRunnable = object : Runnable {
            override fun run() {
                if (!destroyed && visible && surfaceReady && bitmap != null) {
                    drawFrame()
                    handler.postDelayed(this, 16)
                } else {
                    logDebug("drawRunnable stopped: visible=$visible, hasSurface=$surfaceReady, bitmap=${bitmap != null}")
                }
            }
        }

        // 复用数组
        private val rotationMatrix = FloatArray(9)
        private val orientation = FloatArray(3)

        // 传感器相关
        private lateinit var sensorManager: SensorManager
        private var rotationSensor: Sensor? = null
        // Tilt offsets in pixels, each kept within ±maxOffset; lastRoll and lastPitch hold the
        // angles that produced them.
        private var offsetX = 0f
        private var offsetY = 0f
        private var lastRoll = 0f
        private var lastPitch = 0f
        // Resting angles, taken from the first reading after the sensor is registered
        private var restRoll = Float.NaN
        private var restPitch = 0f

        // 可调节参数
        private val threshold = 0.5f
        // maxOffset is in pixels, while threshold and sensitivity are in degrees and pixels per
        // degree.
        private val maxOffset = 40f
        private val sensitivity = 2f

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            logDebug("onCreate")

            destroyed = false

            // A game rotation vector sensor is preferred, and the plain rotation vector sensor is
            // used if there is none; with neither, registerSensor does nothing and the image stays
            // centered.
            sensorManager = applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
                ?: sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

            if (rotationSensor == null) {
                logInfo("No rotation sensor available")
            } else {
                logDebug("Rotation sensor: ${rotationSensor?.name}")
            }

            loadBitmapIfNeeded()
        }

        override fun onDestroy() {
            logDebug("onDestroy")

            // The loop and the sensor are stopped before the bitmap is recycled, so no later frame
            // draws a recycled bitmap.
            destroyed = true
            stopDrawLoop()
            unregisterSensor()

            bitmap?.recycle()
            bitmap = null
            imagePath = null

            surfaceReady = false
            visible = false

            super.onDestroy()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            logDebug("onVisibilityChanged: visible=$visible")
            this.visible = visible
            // The bitmap is loaded before recalculateBasePosition, which needs it, and
            // updateDrawLoop comes last, once all three loop conditions are current.
            if (visible) {
                loadBitmapIfNeeded()
                registerSensor()
                recalculateBasePosition()
                updateDrawLoop()
            } else {
                unregisterSensor()
                stopDrawLoop()
            }
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            logDebug("onSurfaceCreated")
            surfaceReady = true
            loadBitmapIfNeeded()
            recalculateBasePosition()
            updateDrawLoop()
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            logDebug("onSurfaceChanged: width=$width, height=$height")
            // A new size changes the cover scale. For example, a 1080x2400 frame with a 2000x2000
            // image gives scale max(0.54, 1.2) = 1.2.
            recalculateBasePosition()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            logDebug("onSurfaceDestroyed")
            // The flag is cleared and pending frames are removed before the superclass call, so no
            // frame tries to lock a canvas on a surface that is going away.
            surfaceReady = false
            stopDrawLoop()
            super.onSurfaceDestroyed(holder)
        }

        override fun onSensorChanged(event: SensorEvent) {
            // Turns the rotation vector into azimuth, pitch and roll in radians; index 2 is roll,
            // which becomes the horizontal offset, and index 1 is pitch.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
            SensorManager.getOrientation(rotationMatrix, orientation)

            val roll = Math.toDegrees(orientation[2].toDouble()).toFloat()
            val pitch = Math.toDegrees(orientation[1].toDouble()).toFloat()
            // NaN marks that no reading has arrived since the last registration, so the first
            // reading becomes the resting pose.
            if (restRoll.isNaN()) {
                restRoll = roll
                restPitch = pitch
            }

            // Readings that moved less than 0.5 degrees on both axes since the last accepted one
            // are dropped. On the very first reading lastRoll and lastPitch are still 0, so a
            // device held within 0.5 degrees of flat keeps its previous offsets.
            if (abs(roll - lastRoll) < threshold && abs(pitch - lastPitch) < threshold) return

            // 偏移量限制在 [-maxOffset, maxOffset]
            offsetX = ((roll - restRoll) * sensitivity).coerceIn(-maxOffset, maxOffset)
            offsetY = ((pitch - restPitch) * sensitivity).coerceIn(-maxOffset, maxOffset)

            lastRoll = roll
            lastPitch = pitch

            // 仅在横滚角超过 1 度时打印日志，避免过多输出
            if (enabled && abs(roll) > 1f) {
                logDebug("sensor: roll=$roll, pitch=$pitch, offsetX=$offsetX, offsetY=$offsetY")
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

        // ==================== 私有方法 ====================
        // 更新绘制循环
        private fun updateDrawLoop() {
            if (destroyed) return
            if (visible && surfaceReady && bitmap != null) {
                startDrawLoop()
            } else {
                stopDrawLoop()
            }
        }

        // Guards again because a post can still run after a flag changes; the background is
        // cleared to black so uncovered edges do not show the previous frame.
        private fun drawFrame() {
            if (destroyed || !visible || !surfaceReady) return

            val currentBitmap = bitmap ?: return
            val holder = surfaceHolder
            var canvas: Canvas? = null
            try {
                canvas = holder.lockCanvas()
                if (canvas == null) {
                    logInfo("drawFrame: lockCanvas returned null")
                    return
                }

                canvas.drawColor(Color.BLACK)

                matrix.reset()
                // Scale is applied first and translation second, so the offset is in screen pixels
                // and does not depend on the image size.
                matrix.postScale(scale, scale)
                matrix.postTranslate(baseX + offsetX, baseY + offsetY)
                canvas.drawBitmap(currentBitmap, matrix, null)
            } catch (e: Exception) {
                logError("drawFrame error", e)
            } finally {
                // The canvas is posted in finally so a failed draw still releases the surface
                // lock.
                if (canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas)
                    } catch (e: Exception) {
                        logError("unlockCanvasAndPost error", e)
                    }
                }
            }
        }

        private fun loadBitmapIfNeeded() {
            val ctx = applicationContext

            val newPath = WallpaperPrefs.getString(ctx, "image_path", null)

            // Nothing is reloaded when the stored path is unchanged and a bitmap is already held.
            if (newPath == imagePath && bitmap != null) return

            Log.d(TAG, "newPath for parallax: $newPath")

            // An empty path or a missing file clears the image, and the draw loop then stops on
            // its next check.
            if (newPath.isNullOrEmpty()) {
                logInfo("loadBitmapIfNeeded: image path is empty")
                recycleBitmap()
                imagePath = null
                return
            }

            if (!File(newPath).exists()) {
                logInfo("loadBitmapIfNeeded: file does not exist: $newPath")
                recycleBitmap()
                imagePath = null
                return
            }

            try {
                val decoded = BitmapFactory.decodeFile(newPath)
                // When decoding fails, the previous bitmap and path are kept unchanged.
                if (decoded == null) {
                    logInfo("loadBitmapIfNeeded: decode failed: $newPath")
                    return
                }
                // The new bitmap is assigned before the old one is recycled, so the bitmap field
                // never refers to a recycled image.
                val old = bitmap
                bitmap = decoded
                imagePath = newPath
                old?.recycle()

                logDebug("Bitmap loaded: ${decoded.width}x${decoded.height}")
                recalculateBasePosition()
            } catch (e: Exception) {
                logError("loadBitmapIfNeeded error", e)
            }
        }

        private fun recalculateBasePosition() {
            val bmp = bitmap ?: return

            val frame = surfaceHolder.surfaceFrame
            val screenW = frame.width().toFloat()
            val screenH = frame.height().toFloat()

            // A zero-sized frame leaves the previous scale and position in place.
            if (screenW <= 0 || screenH <= 0) return

            scale = maxOf(screenW / bmp.width, screenH / bmp.height)

            val scaledW = bmp.width * scale
            val scaledH = bmp.height * scale

            // A negative value centers the overflow. For example, a 2400-pixel-wide scaled image
            // on a 1080-pixel screen gives baseX = -660.
            baseX = (screenW - scaledW) / 2f
            baseY = (screenH - scaledH) / 2f

            logDebug("recalculateBasePosition: screen=${screenW}x$screenH, bitmap=${bmp.width}x${bmp.height}, scale=$scale, baseX=$baseX, baseY=$baseY")
        }

        private fun registerSensor() {
            val sensor = rotationSensor ?: return
            // Unregistering first keeps the listener from being registered twice, and restRoll is
            // reset so the pose on becoming visible is the new rest.
            sensorManager.unregisterListener(this)
            restRoll = Float.NaN
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
            logDebug("Sensor registered")
        }

        private fun unregisterSensor() {
            sensorManager.unregisterListener(this)
            logDebug("Sensor unregistered")
        }

        private fun startDrawLoop() {
            logDebug("startDrawLoop")
            // Removing pending posts first keeps only one redraw chain running.
            handler.removeCallbacks(drawRunnable)
            handler.post(drawRunnable)
        }

        private fun stopDrawLoop() {
            handler.removeCallbacks(drawRunnable)
        }

        private fun recycleBitmap() {
            bitmap?.recycle()
            bitmap = null
        }
    }
}
