// Stand-in for Flutter's basic message channel, which no registry here serves.
package unnamed

class ep<T>(private val messenger: aq, private val name: String, private val codec: pm3<T>) {
  fun interface Reply<T> {
    fun a(reply: T?)
  }

  /** Sets the handler for this channel's messages, or clears it with null. */
  fun h(handler: ((T?, Reply<T>) -> Unit)?) {
    if (handler == null) {
      messenger.setMessageHandler(name, null)
      return
    }
    // Exceptions thrown by the handler propagate here, while Flutter's channel catches them and
    // replies null.
    messenger.setMessageHandler(name) { message, callback ->
      handler(codec.decodeMessage(message), Reply { callback(codec.encodeMessage(it)) })
    }
  }
}
