/*
 * Shows a still image as a live wallpaper drawn with OpenGL ES 2.0. The engine builds a
 * GLSurfaceView that renders onto the wallpaper's own surface, gives it an ImageRenderer for the
 * stored "gl_image_path" setting, and pauses or resumes it as visibility changes. The renderer
 * compiles one shader program and uploads the image as a texture when the GL surface is created.
 * It works out a cover-the-screen scale whenever the size changes, and on each frame draws one
 * textured quad stretched by that scale.
 */
package cn.elroro.z_wallpaper

import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.SurfaceHolder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class OpenGlWallpaper : WallpaperService() {

    companion object {
        const val TAG = "OpenGlEngine"

        private fun logDebug(msg: String) {
            Log.d(TAG, msg)
        }

        // x, y, u, v of a quad covering clip space, drawn as a triangle strip.
        private val QUAD = floatArrayOf(-1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, -1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f)

        /**
         * Multiplying the position by uScale stretches the quad about the screen centre; any scale
         * above 1 pushes part of it past clip space, where it is cut off.
         */
        private const val VERTEX_SHADER = """
            attribute vec2 aPosition;
            attribute vec2 aTexCoord;
            uniform vec2 uScale;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = vec4(aPosition * uScale, 0.0, 1.0);
                vTexCoord = aTexCoord;
            }"""

        private const val FRAGMENT_SHADER = """
            precision mediump float;
            uniform sampler2D uTexture;
            varying vec2 vTexCoord;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord);
            }"""
    }

    override fun onCreateEngine(): Engine = GlEngine()

    inner class GlEngine : Engine() {

        // Null before onCreate and after onDestroy; the ?. calls ignore visibility changes that
        // arrive outside that span.
        private var glView: EngineGlSurfaceView? = null

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            logDebug("onCreate")
            glView = EngineGlSurfaceView().apply {
                // GLSurfaceView needs the client version before setRenderer, and the render mode
                // after it, because setting the mode talks to the render thread that setRenderer
                // creates.
                setEGLContextClientVersion(2)
                // The path is read once, here, so a new "gl_image_path" only takes effect in an
                // engine created afterwards.
                setRenderer(ImageRenderer(WallpaperPrefs.getString(applicationContext, "gl_image_path", null)))
                // Frames are drawn only when the surface is created or resized or a render is
                // requested, which is enough for a still image.
                renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            logDebug("onVisibilityChanged: visible=$visible")
            if (visible) glView?.onResume() else glView?.onPause()
        }

        override fun onDestroy() {
            logDebug("onDestroy")
            glView?.destroy()
            glView = null
            super.onDestroy()
        }

        /** A GLSurfaceView that draws on the engine's surface instead of a window's. */
        inner class EngineGlSurfaceView : GLSurfaceView(this@OpenGlWallpaper) {
            /**
             * Handing back the engine's holder makes GLSurfaceView build its EGL surface on the
             * wallpaper's surface.
             */
            override fun getHolder(): SurfaceHolder = surfaceHolder

            /**
             * onDetachedFromWindow is the GLSurfaceView hook that ends its render thread; it is
             * called directly because this view is never attached to a window.
             */
            fun destroy() = onDetachedFromWindow()
        }
    }

    /** Draws the image at [path] as a texture scaled to cover the screen, centred. */
    private class ImageRenderer(private val path: String?) : GLSurfaceView.Renderer {
        /**
         * glVertexAttribPointer reads client-side data only from direct, native-order memory. Each
         * vertex is four floats (x, y, u, v), hence the 16-byte stride in attribute(). put leaves
         * the position at the end, so attribute() sets it before each use. v is 0 at the top edge
         * (y = 1) because the bitmap's first row is uploaded as t = 0, which keeps the image
         * upright.
         */
        private val quad = ByteBuffer.allocateDirect(QUAD.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD)
        private var program = 0
        /**
         * Zero means no texture was uploaded; onSurfaceChanged and onDrawFrame both test this
         * before using the size.
         */
        private var imageW = 0
        private var imageH = 0
        /**
         * Stays 1 until a size is known, so the quad then simply covers clip space.
         */
        private var scaleX = 1f
        private var scaleY = 1f

        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            program = GLES20.glCreateProgram().also {
                GLES20.glAttachShader(it, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER))
                GLES20.glAttachShader(it, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER))
                GLES20.glLinkProgram(it)
            }
            // A null path or a file that cannot be decoded leaves only the linked program, and
            // every frame stays black.
            val bitmap = path?.let { BitmapFactory.decodeFile(it) }
            if (bitmap == null) {
                logDebug("onSurfaceCreated: no image at $path")
                return
            }
            val textures = IntArray(1)
            GLES20.glGenTextures(1, textures, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])
            // No mipmaps are made, so the min filter must not be a mipmap mode, or the texture is
            // incomplete. Clamp-to-edge plus linear filtering also lets non-power-of-two images
            // sample in ES 2.0.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            imageW = bitmap.width
            imageH = bitmap.height
            // GL holds its own copy after the upload, so only the size is kept and the bitmap
            // memory is freed.
            bitmap.recycle()
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            GLES20.glViewport(0, 0, width, height)
            // The viewport is set before the early return so the clear still covers the whole
            // surface; a zero size would divide by zero below.
            if (imageW == 0 || width <= 0 || height <= 0) return
            // As ParallaxWallpaper does: the larger ratio covers the screen, and the overflow is
            // split evenly on both sides. In clip space that is the scaled size over the screen's.
            val scale = maxOf(width.toFloat() / imageW, height.toFloat() / imageH)
            // Example: a 1000 x 500 image on a 1080 x 1920 screen gives scale = max(1.08, 3.84) =
            // 3.84, so scaleX = 1000 x 3.84 / 1080 ≈ 3.56 and scaleY = 500 x 3.84 / 1920 = 1.0.
            // The quad fills the height exactly and is cut off equally on the left and right.
            scaleX = imageW * scale / width
            scaleY = imageH * scale / height
        }

        override fun onDrawFrame(gl: GL10?) {
            GLES20.glClearColor(0f, 0f, 0f, 1f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            // Without an image only the black clear is shown.
            if (imageW == 0) return
            GLES20.glUseProgram(program)
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uScale"), scaleX, scaleY)
            // Offsets count floats, not bytes: position is floats 0–1 of each vertex and the
            // texture coordinate floats 2–3.
            attribute("aPosition", 0)
            attribute("aTexCoord", 2)
            // Four strip vertices make the two triangles of the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }

        private fun attribute(name: String, offset: Int) {
            val location = GLES20.glGetAttribLocation(program, name)
            quad.position(offset)
            GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 16, quad)
            GLES20.glEnableVertexAttribArray(location)
        }

        /**
         * Returns the handle right after compiling; onSurfaceCreated attaches it straight to the
         * program.
         */
        private fun shader(type: Int, source: String): Int = GLES20.glCreateShader(type).also {
            GLES20.glShaderSource(it, source)
            GLES20.glCompileShader(it)
        }
    }
}
