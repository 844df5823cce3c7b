// Stand-in for the Flutter engine's messenger: a message sent on a channel goes straight to the
// handler set for that name in this process. No registry here serves Flutter.
package unnamed

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

class LoopbackMessenger : aq {
  private val handlers = ConcurrentHashMap<String, (ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit>()

  override fun send(channel: String, message: ByteBuffer?, callback: ((ByteBuffer?) -> Unit)?) {
    val handler = handlers[channel]
    if (handler == null) {
      callback?.invoke(null)
      return
    }
    // Replies come synchronously within send; Flutter's messenger replies later, on the platform
    // thread.
    handler(message) { callback?.invoke(it) }
  }

  override fun setMessageHandler(channel: String, handler: ((ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit)?) {
    if (handler == null) handlers.remove(channel) else handlers[channel] = handler
  }
}
