// Stand-in for Flutter's binary messenger interface, which no registry here serves.
package unnamed

import java.nio.ByteBuffer

interface aq {
  fun send(channel: String, message: ByteBuffer?, callback: ((ByteBuffer?) -> Unit)?)
  fun setMessageHandler(channel: String, handler: ((ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit)?)
}
