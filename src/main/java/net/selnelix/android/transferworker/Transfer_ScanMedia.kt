/*
 * Has the Android media scanner index the files of a completed incoming transfer, and ignores any
 * other transfer.
 */
package net.selnelix.android.transferworker

import android.content.Context
import android.media.MediaScannerConnection
import net.selnelix.libblip.loadArchiveMetadata
import net.selnelix.libblip.logger
import net.selnelix.libblip.resolveUris
import net.selnelix.libblip.frontend.Transfer

suspend fun scanReceivedMedia(transfer: Transfer, context: Context) {
  if (transfer.direction != Transfer.Direction.Incoming) return
  if (transfer.status != Transfer.Status.Complete) return

  // Exceptions from loading are logged and treated as nothing to scan, rather than thrown to the
  // caller.
  val archiveMetadata = try {
    loadArchiveMetadata(context.filesDir, transfer)
  } catch (e: Exception) {
    logger.error("loading archive", "exception" to e)
    null
  }

  // Entries without a path are dropped, and with none left no scan starts.
  if (archiveMetadata != null) {
    archiveMetadata.resolveUris()
      .map { it.path }
      .filterNotNull()
      .toMutableList()
      .let { files -> if (files.isEmpty()) null else files }
      ?.also { files ->
        MediaScannerConnection.scanFile(context, files.toTypedArray(), null) { _, _ -> }
      }
  }
}
