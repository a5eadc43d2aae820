package net.selnelix.libblip

import android.util.Log

/** What the platform tells the core about the app build and where it keeps its files. */
interface Flavor {
  val appName: String
  val version: SemanticVersion
  /** Base URL of the server, e.g. "http://127.0.0.1:8642". */
  val serverAddr: String
  val logLevel: LogLevel
  val filesDir: String
  val cacheDir: String
  val sentryConfig: SentryConfig?
}

/** What the platform tells the core about this device. */
interface HardwareInfo {
  val identifier: String?
  val friendlyName: String?
  val manufacturer: String
  val model: String
  val osName: String
  val osVersion: String
  val deviceKind: DeviceKind
}

class SentryConfig(
  val dsn: String,
  val environment: String,
  val release: String,
  val sampleRate: Double,
  val tracesSampleRate: Double = sampleRate,
  val userProvider: () -> String?,
)

/** Levels with Android's log priorities as values. */
enum class LogLevel(val value: Int) {
  VERBOSE(Log.VERBOSE),
  DEBUG(Log.DEBUG),
  INFO(Log.INFO),
  WARN(Log.WARN),
  ERROR(Log.ERROR),
}

object LibBlip {
  /** Writes one log line to Android's log; [attrs] holds alternating keys and values. */
  fun log(level: Int, message: String?, attrs: Array<String>, caller: String, file: String, line: Int) {
    val text = buildString {
      append(message)
      attrs.toList().chunked(2).forEach { append(' ').append(it.first()).append('=').append(it.getOrNull(1)) }
      append(" ($caller $file:$line)")
    }
    Log.println(level, "libblip", text)
  }
}

typealias TransferId = String

fun SemanticVersion.versionString(): String = "$major.$minor.$patch"

open class PathDecoder(val documents: String, val downloads: String) {
  companion object
}
