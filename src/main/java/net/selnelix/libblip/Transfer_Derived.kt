package net.selnelix.libblip

import bsarchive.Metadata

import com.squareup.wire.ProtoReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.frontend.Transfer.Status.Cancelled
import net.selnelix.libblip.frontend.Transfer.Status.Complete
import net.selnelix.libblip.frontend.Transfer.Status.Expired
import net.selnelix.libblip.frontend.Transfer.Status.Failed
import net.selnelix.libblip.frontend.Transfer.Status.Quarantined
import net.selnelix.libblip.frontend.TransferErr

import okio.FileSystem
import okio.Path.Companion.toPath
import okio.buffer

internal val Transfer.progress: Float
  get() = progress_completed / sizeBytes.toFloat().coerceAtLeast(1f)

internal val Transfer.sizeBytes: Long
  get() = metadata?.totalSize() ?: 0L

internal val Transfer.isTerminal: Boolean
  get() {
    // Every status not listed here counts as still in progress.
    return when (status) {
      Complete,
      Failed,
      Cancelled,
      Expired,
      Quarantined, -> true

      else -> false
    }
  }

/**
 * Finds an instance of an error from the list of local and remote errors.
 *
 * In case of multiple errors preference order:
 * - directional director should be preferred over non-director
 * - unknown error should be overwritten by more specific error code
 * - retryable error is preferred over a non-retryable error
 */
internal val Transfer.error: TransferErr?
  get() {
    val error_local = this.error_local
    val error_shared = this.error_shared
    return when (Pair(error_local == null, error_shared == null)) {
      Pair(true, true) -> null
      Pair(false, true) -> error_local
      Pair(true, false) -> error_shared

      else -> {
        // Both are non-null in this branch, so these never throw. They only make the values
        // non-null for the code below.
        error_local ?: throw IllegalStateException()
        error_shared ?: throw IllegalStateException()
        // A retryable error wins over a non-retryable one.
        when (Pair(error_local.retryable, error_shared.retryable)) {
          Pair(true, false) -> error_local
          Pair(false, true) -> error_shared
          Pair(true, true) -> {
            // When both are retryable, a specific code beats Unknown. Ties go to the local error.
            when (Pair(error_local.code == TransferErr.Code.Unknown, error_shared.code == TransferErr.Code.Unknown)) {
              Pair(true, false) -> error_shared
              Pair(false, true) -> error_local
              Pair(true, true) -> error_local
              else -> error_local
            }
          }

          else -> {
            // At this point both errors are not retryable. Choose the error based on the role of the device
            // the both error occurred. Preference for the error of the director.
            when (Pair(error_local.from_director, error_shared.from_director)) {
              Pair(true, false) -> error_local
              Pair(false, true) -> error_shared
              // When neither or both come from the director, the local error wins.
              Pair(true, true) -> error_local
              else -> error_local
            }
          }
        }
      }
    }
  }


// TODO: are we assuming we have one directory here?
public suspend fun Transfer.openableLocations(dataDir: String): List<String> = try {
  // Decodes the transfer's archive metadata from <dataDir>/TransferMetadata/<id>.pb, off the
  // caller's thread.
  val metadata =
    withContext(Dispatchers.IO) {
      val location = PathUtil.resolve(dataDir, "TransferMetadata", "$id.pb").toPath()
      return@withContext FileSystem.SYSTEM.source(location).buffer().use { Metadata.ADAPTER.decode(ProtoReader(it)) }
    }

  // Results follow sorted key order, and keys whose lookup is null are skipped.
  metadata
    .items.keys
    .sorted()
    .mapNotNull { metadata.resolvePath(it) }
} catch (error: Exception) {
  // Any exception, such as a missing or undecodable file, is logged and gives an empty list.
  Logger.error(error)
  emptyList()
}
