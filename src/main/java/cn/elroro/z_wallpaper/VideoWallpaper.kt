/*
 * Plays a looping video file as a live wallpaper. When the engine's surface appears, it reads
 * "video_path" and "video_mute" from WallpaperPrefs, prepares a MediaPlayer on that surface and
 * starts it if the wallpaper is already visible. Later visibility changes start or pause it, and
 * losing the surface or destroying the engine releases it.
 */
package cn.elroro.z_wallpaper

import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.SurfaceHolder

class VideoWallpaper : WallpaperService() {

    companion object {
        const val TAG = "VideoEngine"

        private fun logDebug(msg: String) {
            Log.d(TAG, msg)
        }

        private fun logError(msg: String, t: Throwable? = null) {
            Log.e(TAG, msg, t)
        }
    }

    override fun onCreateEngine(): Engine = VideoEngine()

    inner class VideoEngine : Engine() {

        private var player: MediaPlayer? = null
        // Remembered so that a player prepared after the wallpaper became visible starts at once
        // in onSurfaceCreated.
        private var visible = false

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            logDebug("onVisibilityChanged: visible=$visible")
            this.visible = visible
            // With no player yet, only the flag is updated.
            val current = player ?: return
            try {
                if (visible) current.start() else current.pause()
            } catch (e: Exception) {
                logError("play/pause error", e)
            }
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            logDebug("onSurfaceCreated")
            // Releases any earlier player first, so a recreated surface never leaves two players
            // running.
            releasePlayer()
            val path = WallpaperPrefs.getString(applicationContext, "video_path", null)
            if (path.isNullOrEmpty()) {
                logDebug("onSurfaceCreated: video path is empty")
                return
            }
            val next = MediaPlayer()
            try {
                next.setSurface(holder.surface)
                next.setDataSource(path)
                next.isLooping = true
                // Muting is the default when "video_mute" was never stored.
                if (WallpaperPrefs.getBoolean(applicationContext, "video_mute", true)) next.setVolume(0f, 0f)
                next.prepare()
                if (visible) next.start()
                // Assigned only after prepare succeeds, so after a failure player stays null and
                // visibility changes do nothing.
                player = next
            } catch (e: Exception) {
                next.release()
                logError("start player error: $path", e)
            }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            logDebug("onSurfaceDestroyed")
            // Released before super so the player stops drawing before the surface goes away.
            releasePlayer()
            super.onSurfaceDestroyed(holder)
        }

        override fun onDestroy() {
            logDebug("onDestroy")
            releasePlayer()
            super.onDestroy()
        }

        private fun releasePlayer() {
            player?.release()
            player = null
        }
    }
}
