/*
 * Connects Flutter message channels to a WallpaperApi implementation on the Kotlin side. The
 * interface declares callback-style operations, and each one reports through a Kotlin Result.
 * setUp registers one channel per operation, named "dev.flutter.pigeon.z_wallpaper.WallpaperApi."
 * plus the operation name plus an optional dotted suffix, and all of them share the lazily built
 * codec. When a message arrives, the handler unpacks positional arguments from a List and calls
 * the matching api method. When that method invokes its callback, a failure becomes
 * WallpaperMessageUtils.wrapError output and a success becomes wrapResult output, which is then
 * handed to reply.a. Passing a null api instead hands null to each channel's h call, under the
 * same set of names.
 */
package unnamed

/** Generated interface from Pigeon that represents a handler of messages from Flutter. */
interface WallpaperApi {
  /**
   * setUp answers a request only from inside the callback: a reply goes out each time an
   * implementation invokes it and never before, so an implementation that never calls it sends no
   * reply at all.
   */
  fun getPlatformVersion(callback: (Result<String>) -> Unit)
  fun checkMaterialYouSupport(callback: (Result<MaterialYouSupportResult>) -> Unit)
  fun getCapabilities(callback: (Result<WallpaperCapabilities?>) -> Unit)
  fun applyWallpaper(request: StaticWallpaperRequestData, callback: (Result<WallpaperApplyResult>) -> Unit)
  fun prepareVideoWallpaper(request: VideoWallpaperRequestData, callback: (Result<WallpaperApplyResult>) -> Unit)
  fun openLiveWallpaperPreview(request: VideoWallpaperRequestData, callback: (Result<WallpaperApplyResult>) -> Unit)
  fun applyOpenGlWallpaper(request: OpenGlWallpaperRequestData, callback: (Result<WallpaperApplyResult>) -> Unit)
  /**
   * setUp reads url from position 0 and force from position 1 of the incoming list. The url and
   * path operations through setWallpaperFromFile all use this same two-slot order.
   */
  fun setHomeWallpaperFromUrl(url: String, force: Boolean, callback: (Result<Boolean>) -> Unit)
  fun setLockWallpaperFromUrl(url: String, force: Boolean, callback: (Result<Boolean>) -> Unit)
  fun setBothWallpaperFromUrl(url: String, force: Boolean, callback: (Result<Boolean>) -> Unit)
  fun setWallpaper(url: String, force: Boolean, callback: (Result<Boolean>) -> Unit)
  fun setHomeWallpaperFromFile(path: String, force: Boolean, callback: (Result<Boolean>) -> Unit)
  fun setLockWallpaperFromFile(path: String, force: Boolean, callback: (Result<Boolean>) -> Unit)
  fun setBothWallpaperFromFile(path: String, force: Boolean, callback: (Result<Boolean>) -> Unit)
  fun setWallpaperFromFile(path: String, force: Boolean, callback: (Result<Boolean>) -> Unit)
  /**
   * This is the only operation with three positional arguments: url at 0, autoFallback at 1 and
   * useMaterialYouApi at 2.
   */
  fun setMaterialYouWallpaper(url: String, autoFallback: Boolean, useMaterialYouApi: Boolean, callback: (Result<Boolean>) -> Unit)
  fun setLiveWallpaper(packageName: String, autoFallback: Boolean, callback: (Result<Boolean>) -> Unit)
  fun openWallpaperChooser(callback: (Result<Boolean>) -> Unit)
  fun downloadWallpaper(url: String, callback: (Result<Boolean>) -> Unit)
  fun startWallpaperRotation(config: WallpaperRotationConfigData, callback: (Result<Boolean>) -> Unit)
  fun stopWallpaperRotation(callback: (Result<Boolean>) -> Unit)
  fun getWallpaperRotationStatus(callback: (Result<WallpaperRotationStatus?>) -> Unit)
  fun rotateWallpaperNow(callback: (Result<Boolean>) -> Unit)
  fun jumpToPermissionSettings(callback: (Result<Unit>) -> Unit)
  fun isXiaomiDevice(callback: (Result<Boolean>) -> Unit)
  fun isWallpaperActive(callback: (Result<Boolean>) -> Unit)
  fun openParallaxWallpaperPreview(source: WallpaperSourceData, callback: (Result<Boolean>) -> Unit)

  companion object {
    /** The codec used by WallpaperApi. */
    val codec: pm3<Any?> by lazy {
      // The value is built by lazy on first read, so WallpaperApiCodec is constructed once and
      // then reused by every channel that setUp creates, including across repeated setUp calls.
      // Lazy's default mode synchronizes that first construction across threads.
      WallpaperApiCodec()
    }
    /** Sets up an instance of `WallpaperApi` to handle messages through the `binaryMessenger`. */
    @JvmOverloads
    fun setUp(binaryMessenger: aq, api: WallpaperApi?, messageChannelSuffix: String = "") {
      // Only a non-empty suffix gets a leading dot. With "" every name ends at the method name,
      // while "second" turns the first name into
      // "dev.flutter.pigeon.z_wallpaper.WallpaperApi.getPlatformVersion.second", so several setUp
      // calls on one messenger can use distinct names.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      // Each run block keeps its own channel val in scope, so the same local name is reused block
      // after block. The blocks execute in declaration order, one for each interface method.
      run {
        // The full name is the fixed prefix, the method name and the dotted suffix. Sender and
        // handler meet only on an identical string built with the same codec.
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.getPlatformVersion$separatedMessageChannelSuffix", codec)
        // A non-null api gets a handler lambda, while the else branch passes null to h under the
        // same name.
        if (api != null) {
          // No-argument operations ignore the incoming message, as the underscore parameter shows,
          // so whatever payload arrives is never cast or read.
          channel.h { _, reply ->
            api.getPlatformVersion() { result: Result<String> ->
              val error = result.exceptionOrNull()
              // The failure check comes first, so an exception always takes the wrapError path,
              // even though getOrNull would also return null for a failed Result.
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                // For a successful Result<String>, getOrNull returns the held value. It yields
                // null only for failures, and those were already handled above.
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          // With a null api, null is passed under the same name the non-null branch would use. A
          // setUp call with null on the same messenger and suffix therefore reaches every name a
          // non-null call used.
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.checkMaterialYouSupport$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // checkMaterialYouSupport follows the no-argument shape: nothing is decoded, and the
          // MaterialYouSupportResult from the callback goes straight to wrapResult.
          channel.h { _, reply ->
            api.checkMaterialYouSupport() { result: Result<MaterialYouSupportResult> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.getCapabilities$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { _, reply ->
            api.getCapabilities() { result: Result<WallpaperCapabilities?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                // getCapabilities may succeed with null. data is then null and goes to wrapResult
                // as a success, not to wrapError; getWallpaperRotationStatus below behaves the
                // same way.
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.applyWallpaper$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // Argument-taking handlers treat the message as a positional List. A non-List message
          // makes the cast throw ClassCastException before the api is called, and a list shorter
          // than expected throws IndexOutOfBoundsException at the index read.
          channel.h { message, reply ->
            val args = message as List<Any?>
            // The cast relies on the shared codec having already decoded this entry into
            // StaticWallpaperRequestData. A null or differently typed entry makes the cast throw.
            val requestArg = args[0] as StaticWallpaperRequestData
            // The reply captured by this lambda outlives the handler call: reply.a runs whenever
            // applyWallpaper invokes the callback, which can be later and on any thread the
            // implementation uses.
            api.applyWallpaper(requestArg) { result: Result<WallpaperApplyResult> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.prepareVideoWallpaper$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            // prepareVideoWallpaper and openLiveWallpaperPreview decode index 0 as the same
            // VideoWallpaperRequestData type and differ only in the api method they call.
            val requestArg = args[0] as VideoWallpaperRequestData
            api.prepareVideoWallpaper(requestArg) { result: Result<WallpaperApplyResult> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.openLiveWallpaperPreview$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            val requestArg = args[0] as VideoWallpaperRequestData
            api.openLiveWallpaperPreview(requestArg) { result: Result<WallpaperApplyResult> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.applyOpenGlWallpaper$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            // OpenGlWallpaperRequestData is read only on this channel. Its WallpaperApplyResult
            // answer type is shared with the three request-taking handlers above.
            val requestArg = args[0] as OpenGlWallpaperRequestData
            api.applyOpenGlWallpaper(requestArg) { result: Result<WallpaperApplyResult> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.setHomeWallpaperFromUrl$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            val urlArg = args[0] as String
            // Index 1 must hold a Boolean. Casting a null entry to the non-null Boolean throws, so
            // the sender must always supply force.
            val forceArg = args[1] as Boolean
            // For a list holding a String s and then true, urlArg is s, forceArg is true, and the
            // call becomes setHomeWallpaperFromUrl(s, true). Any entries past index 1 are never
            // read.
            api.setHomeWallpaperFromUrl(urlArg, forceArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.setLockWallpaperFromUrl$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            val urlArg = args[0] as String
            val forceArg = args[1] as Boolean
            // The lock variant decodes exactly as the home variant above; only the target api
            // method changes.
            api.setLockWallpaperFromUrl(urlArg, forceArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.setBothWallpaperFromUrl$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            val urlArg = args[0] as String
            val forceArg = args[1] as Boolean
            // The both variant again reads url at 0 and force at 1 and forwards the Boolean result
            // unchanged.
            api.setBothWallpaperFromUrl(urlArg, forceArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.setWallpaper$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            val urlArg = args[0] as String
            val forceArg = args[1] as Boolean
            // setWallpaper uses the same two slots as the home, lock and both url variants; only
            // the api method it calls differs.
            api.setWallpaper(urlArg, forceArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.setHomeWallpaperFromFile$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            // The file variants read a path String at index 0 instead of a url, with the same
            // force Boolean at index 1.
            val pathArg = args[0] as String
            val forceArg = args[1] as Boolean
            api.setHomeWallpaperFromFile(pathArg, forceArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.setLockWallpaperFromFile$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            val pathArg = args[0] as String
            val forceArg = args[1] as Boolean
            api.setLockWallpaperFromFile(pathArg, forceArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.setBothWallpaperFromFile$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            val pathArg = args[0] as String
            val forceArg = args[1] as Boolean
            // As with the other file variants, pathArg is forwarded as received; the handler does
            // not check it before the api call.
            api.setBothWallpaperFromFile(pathArg, forceArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.setWallpaperFromFile$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            val pathArg = args[0] as String
            val forceArg = args[1] as Boolean
            api.setWallpaperFromFile(pathArg, forceArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.setMaterialYouWallpaper$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            val urlArg = args[0] as String
            val autoFallbackArg = args[1] as Boolean
            // Index 2 is read only on this channel, so a two-entry list from the sender makes
            // args[2] throw IndexOutOfBoundsException.
            val useMaterialYouApiArg = args[2] as Boolean
            api.setMaterialYouWallpaper(urlArg, autoFallbackArg, useMaterialYouApiArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.setLiveWallpaper$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            // packageName sits at index 0 and autoFallback at index 1. This is the same slot
            // layout as the url operations, but the values mean different things.
            val packageNameArg = args[0] as String
            val autoFallbackArg = args[1] as Boolean
            api.setLiveWallpaper(packageNameArg, autoFallbackArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.openWallpaperChooser$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { _, reply ->
            api.openWallpaperChooser() { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.downloadWallpaper$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            // downloadWallpaper reads a single String at index 0 and has no force flag, so a list
            // with only one entry is enough here.
            val urlArg = args[0] as String
            api.downloadWallpaper(urlArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.startWallpaperRotation$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            // The handler passes WallpaperRotationConfigData on as the codec decoded it and adds
            // no checks of its own.
            val configArg = args[0] as WallpaperRotationConfigData
            api.startWallpaperRotation(configArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.stopWallpaperRotation$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { _, reply ->
            api.stopWallpaperRotation() { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.getWallpaperRotationStatus$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { _, reply ->
            api.getWallpaperRotationStatus() { result: Result<WallpaperRotationStatus?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                // A successful null rotation status is forwarded as wrapResult(null), so the
                // sender receives a successful empty answer rather than an error.
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.rotateWallpaperNow$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { _, reply ->
            api.rotateWallpaperNow() { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.jumpToPermissionSettings$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { _, reply ->
            api.jumpToPermissionSettings() { result: Result<Unit> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                // Unlike the other branches, no value is read from the Result. A Result<Unit>
                // success always produces wrapResult(null), so the Unit object itself is never
                // handed to the codec.
                reply.a(WallpaperMessageUtils.wrapResult(null))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.isXiaomiDevice$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { _, reply ->
            api.isXiaomiDevice() { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                // isXiaomiDevice and isWallpaperActive report only through the callback's Boolean
                // Result; nothing from the message is used.
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.isWallpaperActive$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { _, reply ->
            api.isWallpaperActive() { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          channel.h(null)
        }
      }
      run {
        val channel = ep(binaryMessenger, "dev.flutter.pigeon.z_wallpaper.WallpaperApi.openParallaxWallpaperPreview$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.h { message, reply ->
            val args = message as List<Any?>
            // WallpaperSourceData appears only on this last channel. As in every block, whether a
            // reply is sent depends entirely on the callback being invoked.
            val sourceArg = args[0] as WallpaperSourceData
            api.openParallaxWallpaperPreview(sourceArg) { result: Result<Boolean> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                reply.a(WallpaperMessageUtils.wrapError(error))
              } else {
                val data = result.getOrNull()
                reply.a(WallpaperMessageUtils.wrapResult(data))
              }
            }
          }
        } else {
          // This is the last branch. Once setUp returns, each name built above has been given
          // either a handler or null, never both in one call.
          channel.h(null)
        }
      }
    }
  }
}
