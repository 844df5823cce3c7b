/*
 * Defines the values passed over WallpaperApi and how they are encoded. Each data class flattens
 * to a list in field order with toList and is rebuilt by position with fromList. The codec tags
 * each class with its own type byte and writes the list after it, and WallpaperMessageUtils shapes
 * the reply lists.
 */
package unnamed

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** Generated message classes, codec and reply wrappers from Pigeon for WallpaperApi. */
data class WallpaperSourceData(val url: String? = null, val filePath: String? = null) {
  companion object {
    /**
     * fromList casts by position, so its order must match toList: list[0] is url and list[1] is
     * filePath.
     */
    fun fromList(list: List<Any?>) = WallpaperSourceData(list[0] as String?, list[1] as String?)
  }
  fun toList(): List<Any?> = listOf(url, filePath)
}

data class StaticWallpaperRequestData(val source: WallpaperSourceData, val target: String, val force: Boolean) {
  companion object {
    /**
     * list[0] arrives already as a WallpaperSourceData because the codec reads nested values
     * through readValue, which meets that value's own 129 tag first.
     */
    fun fromList(list: List<Any?>) =
      StaticWallpaperRequestData(list[0] as WallpaperSourceData, list[1] as String, list[2] as Boolean)
  }
  fun toList(): List<Any?> = listOf(source, target, force)
}

data class VideoWallpaperRequestData(val source: WallpaperSourceData, val mute: Boolean) {
  companion object {
    fun fromList(list: List<Any?>) = VideoWallpaperRequestData(list[0] as WallpaperSourceData, list[1] as Boolean)
  }
  fun toList(): List<Any?> = listOf(source, mute)
}

data class OpenGlWallpaperRequestData(val source: WallpaperSourceData) {
  companion object {
    fun fromList(list: List<Any?>) = OpenGlWallpaperRequestData(list[0] as WallpaperSourceData)
  }
  fun toList(): List<Any?> = listOf(source)
}

data class WallpaperApplyResult(val success: Boolean, val message: String? = null) {
  companion object {
    fun fromList(list: List<Any?>) = WallpaperApplyResult(list[0] as Boolean, list[1] as String?)
  }
  fun toList(): List<Any?> = listOf(success, message)
}

data class MaterialYouSupportResult(val supported: Boolean, val sdkInt: Long) {
  companion object {
    /**
     * sdkInt is a Long on the wire; the plugin converts SDK_INT from an Int.
     */
    fun fromList(list: List<Any?>) = MaterialYouSupportResult(list[0] as Boolean, list[1] as Long)
  }
  fun toList(): List<Any?> = listOf(supported, sdkInt)
}

data class WallpaperCapabilities(
  val canSetWallpaper: Boolean,
  val supportsLiveWallpaper: Boolean,
  val supportsMaterialYou: Boolean
) {
  companion object {
    fun fromList(list: List<Any?>) = WallpaperCapabilities(list[0] as Boolean, list[1] as Boolean, list[2] as Boolean)
  }
  fun toList(): List<Any?> = listOf(canSetWallpaper, supportsLiveWallpaper, supportsMaterialYou)
}

data class WallpaperRotationConfigData(val urls: List<String>, val intervalMinutes: Long, val target: String) {
  companion object {
    /**
     * The list's element type is not checked by the cast; a wrong element fails only when it is
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    fun fromList(list: List<Any?>) =
      WallpaperRotationConfigData(list[0] as List<String>, list[1] as Long, list[2] as String)
  }
  fun toList(): List<Any?> = listOf(urls, intervalMinutes, target)
}

data class WallpaperRotationStatus(val isRunning: Boolean, val currentIndex: Long, val total: Long, val intervalMinutes: Long) {
  /**
   * currentIndex counts from 0 and points at the next URL the rotation applies.
   */
  companion object {
    fun fromList(list: List<Any?>) =
      WallpaperRotationStatus(list[0] as Boolean, list[1] as Long, list[2] as Long, list[3] as Long)
  }
  fun toList(): List<Any?> = listOf(isRunning, currentIndex, total, intervalMinutes)
}

/** Writes each message class as one type byte, from 129 in declaration order, followed by its list. */
class WallpaperApiCodec : StandardMessageCodec() {
  @Suppress("UNCHECKED_CAST")
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    // Masking with 0xff turns the signed byte into 0–255, so the byte -127 is read as 129.
    val fromList: ((List<Any?>) -> Any) = when (type.toInt() and 0xff) {
      129 -> WallpaperSourceData::fromList
      130 -> StaticWallpaperRequestData::fromList
      131 -> VideoWallpaperRequestData::fromList
      132 -> OpenGlWallpaperRequestData::fromList
      133 -> WallpaperApplyResult::fromList
      134 -> MaterialYouSupportResult::fromList
      135 -> WallpaperCapabilities::fromList
      136 -> WallpaperRotationConfigData::fromList
      137 -> WallpaperRotationStatus::fromList
      else -> return super.readValueOfType(type, buffer)
    }
    // A null list yields null instead of calling fromList.
    return (readValue(buffer) as List<Any?>?)?.let(fromList)
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    // Any value that is not one of these classes goes to the base codec unchanged.
    val (type, list) = when (value) {
      is WallpaperSourceData -> 129 to value.toList()
      is StaticWallpaperRequestData -> 130 to value.toList()
      is VideoWallpaperRequestData -> 131 to value.toList()
      is OpenGlWallpaperRequestData -> 132 to value.toList()
      is WallpaperApplyResult -> 133 to value.toList()
      is MaterialYouSupportResult -> 134 to value.toList()
      is WallpaperCapabilities -> 135 to value.toList()
      is WallpaperRotationConfigData -> 136 to value.toList()
      is WallpaperRotationStatus -> 137 to value.toList()
      else -> return super.writeValue(stream, value)
    }
    stream.write(type)
    // Writing the list through writeValue again means a message inside it, such as a request's
    // source, gets its own tag.
    writeValue(stream, list)
  }
}

object WallpaperMessageUtils {
  /**
   * A success reply is a one-element list, e.g. [true].
   */
  fun wrapResult(result: Any?): List<Any?> = listOf(result)

  /**
   * An error reply is three strings: the class's simple name, its toString() and the full stack
   * trace.
   */
  fun wrapError(exception: Throwable): List<Any?> =
    listOf(exception.javaClass.simpleName, exception.toString(), exception.stackTraceToString())
}
