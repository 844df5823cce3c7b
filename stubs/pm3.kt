// Stand-in for Flutter's message codec interface, which no registry here serves.
package unnamed

import java.nio.ByteBuffer

interface pm3<T> {
  fun encodeMessage(message: T?): ByteBuffer?
  fun decodeMessage(message: ByteBuffer?): T?
}
