/*
 * Reports a crash text that the core saved to a file as a fatal Sentry event, then deletes the
 * file; start initializes Sentry only when a config is given.
 */
package net.selnelix.libblip

import io.sentry.kotlin.multiplatform.Sentry
import io.sentry.kotlin.multiplatform.SentryLevel

import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer

internal object SentryManager {

  internal fun reportSavedCoreCrash(filePath: String) {
    // A failure anywhere in reading, reporting or deleting is swallowed here.
    runCatching {
      val coreCrashFilePath: Path = filePath.toPath()
      val errorMessage = FileSystem.SYSTEM.source(coreCrashFilePath).buffer().use {
        it.readByteString().utf8()
      }

      if (errorMessage.isNotEmpty()) {
        val firstLine = errorMessage.lines().first()
        Logger.info(
          "found saved core crash, reporting to Sentry",
          "message" to firstLine,
          "path" to filePath,
        )
        Sentry.captureMessage("Core: $errorMessage") { scope ->
          scope.level = SentryLevel.FATAL
        }
      }

      // An empty file is deleted without being reported.
      FileSystem.SYSTEM.delete(coreCrashFilePath)
    }
  }
}

internal fun SentryManager.start(config: SentryConfig?) {
  if (config != null) {
    Sentry.init {
      it.dsn = config.dsn
      it.debug = true
      it.release = config.release
      it.environment = config.environment
      it.sampleRate = config.sampleRate
      it.tracesSampleRate = config.tracesSampleRate
      // Every outgoing event gets the provider's current user, or no user when the provider
      // returns null.
      it.beforeSend = { event ->
        event.user = config.userProvider()?.let {
          io.sentry.kotlin.multiplatform.protocol.User(it)
        }
        event
      }
    }
  }
}
