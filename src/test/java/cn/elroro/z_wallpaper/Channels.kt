package cn.elroro.z_wallpaper

import org.robolectric.RuntimeEnvironment
import unnamed.LoopbackMessenger
import unnamed.WallpaperApi
import unnamed.aq
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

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
    val latch = CountDownLatch(1)
    var reply: ByteBuffer? = null
    messenger.send(channel, WallpaperApi.codec.encodeMessage(message)) { reply = it; latch.countDown() }
    check(latch.await(20, TimeUnit.SECONDS)) { "no reply on $channel" }
    return WallpaperApi.codec.decodeMessage(reply) as List<Any?>?
}
