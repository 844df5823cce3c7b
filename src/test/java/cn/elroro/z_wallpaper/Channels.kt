/*
 * Test helpers that drive the plugin the way its Dart caller would. Channels attaches a
 * WallpaperPlugin to a LoopbackMessenger and sends encoded messages by channel name, send waits
 * for the reply and decodes it, and ImageServer serves generated PNGs over local HTTP for URL
 * sources.
 */
package cn.elroro.z_wallpaper

import org.robolectric.RuntimeEnvironment
import unnamed.LoopbackMessenger
import unnamed.WallpaperApi
import unnamed.aq
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/**
 * A channel name is this prefix plus the method name, e.g. PREFIX + "isWallpaperActive".
 */
const val PREFIX = "dev.flutter.pigeon.z_wallpaper.WallpaperApi."

/** Plays the Dart side: a WallpaperPlugin attached to a loopback messenger, called by channel name. */
class Channels {
    val messenger = LoopbackMessenger()
    val plugin = WallpaperPlugin().also { it.onAttachedToEngine(RuntimeEnvironment.getApplication(), messenger) }

    /** Sends the arguments (none: a null message) and returns the decoded reply list. */
    fun call(method: String, vararg args: Any?): List<Any?>? =
        send(messenger, PREFIX + method, if (args.isEmpty()) null else args.toList())
}

@Suppress("UNCHECKED_CAST")
fun send(messenger: aq, channel: String, message: Any?): List<Any?>? {
    // The latch is needed because the plugin may reply later from its executor thread.
    val latch = CountDownLatch(1)
    var reply: ByteBuffer? = null
    messenger.send(channel, WallpaperApi.codec.encodeMessage(message)) { reply = it; latch.countDown() }
    // Waits at most 20 seconds; check then throws, naming the channel that never replied.
    check(latch.await(20, TimeUnit.SECONDS)) { "no reply on $channel" }
    return WallpaperApi.codec.decodeMessage(reply) as List<Any?>?
}

/** PNG bytes of a w x h image. */
fun png(w: Int, h: Int): ByteArray =
    ByteArrayOutputStream().also { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

/** Serves /<w>x<h>.png as a PNG of that size on 127.0.0.1, and 404 for anything else. */
class ImageServer : AutoCloseable {
    // Port 0 lets the system pick a free port; url() reads the one actually bound.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val size = Regex("/(\\d+)x(\\d+)\\.png").matchEntire(exchange.requestURI.path)?.groupValues
            // Example: "/12x34.png" returns a 12 x 34 PNG; a path that does not match gets no body
            // and a 404.
            val body = size?.let { png(it[1].toInt(), it[2].toInt()) }
            // A length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}/$path"

    override fun close() = server.stop(0)
}
