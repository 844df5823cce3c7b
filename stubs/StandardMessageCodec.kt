// Stand-in for Flutter's standard message codec, which no registry here serves. Each value is one
// type byte and its payload; sizes are 4-byte big-endian ints. Type bytes from 128 up are left to
// subclasses.
package unnamed

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

open class StandardMessageCodec : pm3<Any?> {
  override fun encodeMessage(message: Any?): ByteBuffer? {
    if (message == null) return null
    val stream = ByteArrayOutputStream()
    writeValue(stream, message)
    return ByteBuffer.wrap(stream.toByteArray())
  }

  override fun decodeMessage(message: ByteBuffer?): Any? {
    if (message == null) return null
    // Unlike Flutter's codec, bytes left after the value are not rejected as corrupt.
    return readValue(message)
  }

  /**
   * Floats, shorts and typed arrays such as IntArray throw here, while Flutter's codec writes
   * them; Flutter also writes sizes in one, three or five bytes and uses native byte order.
   */
  open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    val out = DataOutputStream(stream)
    when (value) {
      null -> stream.write(NULL)
      true -> stream.write(TRUE)
      false -> stream.write(FALSE)
      is Int -> { stream.write(INT); out.writeInt(value) }
      is Long -> { stream.write(LONG); out.writeLong(value) }
      is Double -> { stream.write(DOUBLE); out.writeDouble(value) }
      is String -> writeBytes(stream, STRING, value.toByteArray(Charsets.UTF_8))
      is ByteArray -> writeBytes(stream, BYTES, value)
      is List<*> -> {
        stream.write(LIST); out.writeInt(value.size)
        value.forEach { writeValue(stream, it) }
      }
      is Map<*, *> -> {
        stream.write(MAP); out.writeInt(value.size)
        value.forEach { (k, v) -> writeValue(stream, k); writeValue(stream, v) }
      }
      else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
    }
  }

  open fun readValue(buffer: ByteBuffer): Any? {
    require(buffer.hasRemaining()) { "Message corrupted" }
    return readValueOfType(buffer.get(), buffer)
  }

  open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type.toInt()) {
    NULL -> null
    TRUE -> true
    FALSE -> false
    INT -> buffer.getInt()
    LONG -> buffer.getLong()
    DOUBLE -> buffer.getDouble()
    STRING -> String(readBytes(buffer), Charsets.UTF_8)
    BYTES -> readBytes(buffer)
    LIST -> List(buffer.getInt()) { readValue(buffer) }
    MAP -> {
      val map = HashMap<Any?, Any?>()
      repeat(buffer.getInt()) { map[readValue(buffer)] = readValue(buffer) }
      map
    }
    else -> throw IllegalArgumentException("Message corrupted: unknown type $type")
  }

  private fun writeBytes(stream: ByteArrayOutputStream, type: Int, bytes: ByteArray) {
    stream.write(type)
    DataOutputStream(stream).writeInt(bytes.size)
    stream.write(bytes)
  }

  private fun readBytes(buffer: ByteBuffer): ByteArray = ByteArray(buffer.getInt()).also { buffer.get(it) }

  private companion object {
    const val NULL = 0
    const val TRUE = 1
    const val FALSE = 2
    const val INT = 3
    const val LONG = 4
    const val DOUBLE = 6
    const val STRING = 7
    const val BYTES = 8
    const val LIST = 12
    const val MAP = 13
  }
}
