package net.selnelix.libblip

import bsarchive.Metadata
import com.squareup.wire.ProtoAdapter
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.selnelix.libblip.event.Event
import net.selnelix.libblip.event.TransferCreateRequested
import net.selnelix.libblip.frontend.Onboarding.Step.Kind
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.frontend.Users
import okio.FileSystem
import okio.Path.Companion.toPath
import okio.buffer

/** The onboarding steps in the order they are shown. */
val OnboardingStepOrder: List<Kind> = listOf(
  Kind.STEP_SPLASH,
  Kind.STEP_REGISTRATION_EMAIL,
  Kind.STEP_REGISTRATION_CODE,
  Kind.STEP_PROFILE,
  Kind.STEP_COMPANION_DEVICE_SETUP,
  Kind.STEP_ENABLE_NOTIFICATIONS,
  Kind.STEP_SHARE_INSTRUCTIONS,
  Kind.Complete,
)

/** The user, or the device of a user, that [peerId] names; null when it is not known. */
fun Users.findPeer(peerId: PeerId): Peer? {
  val user = byId[peerId.userId] ?: return null
  if (peerId.deviceId.isEmpty()) return Peer.User(user)
  return user.devices[peerId.deviceId]?.let { Peer.Device(it, user.id) }
}

/** True once the transfer has gone past the point where a peer can be chosen. */
val Transfer.isStarted: Boolean
  get() = director_id != 0 || (status != Transfer.Status.Created && status != Transfer.Status.Invited)

/** The transfer's archive metadata from <filesDir>/TransferMetadata/<id>.pb. */
suspend fun loadArchiveMetadata(filesDir: File, transfer: Transfer): Metadata? = withContext(Dispatchers.IO) {
  File(File(filesDir, "TransferMetadata"), "${transfer.id}.pb").takeIf { it.exists() }
    ?.let { decodeFromFile(Metadata.ADAPTER, it.path) }
}

/** Decodes a whole file; throws when it is missing or not a valid message. */
fun <T> decodeFromFile(adapter: ProtoAdapter<T>, path: String): T =
  FileSystem.SYSTEM.source(path.toPath()).buffer().use { adapter.decode(it) }

/**
 * Creates a transfer of [paths] (content:// URIs) and returns its id; when [inviteTo] is set, the
 * transfer is invited to that peer at once.
 */
fun ((Event) -> Unit).createOrStartTransfer(
  inviteTo: PeerId?,
  paths: List<String>,
  deleteWhenDone: Boolean,
  debugTransferDescription: String,
): Result<TransferId> = runCatching {
  val id = UUID.randomUUID().toString()
  this(TransferCreateRequested(id, paths, deleteWhenDone, debugTransferDescription, inviteTo))
  id
}

/** Sends picked content ([uris]) to [peerId] through the app's core, then tells [peerSelector]. */
fun dispatch(
  peerSelector: (PeerId) -> Unit,
  peerId: PeerId,
  uris: List<*>,
  shouldStartPeerTransfer: Boolean,
  selectedLocation: String,
) {
  net.selnelix.android.App.core().dispatch.createOrStartTransfer(
    inviteTo = peerId.takeIf { shouldStartPeerTransfer },
    paths = uris.map { it.toString() },
    deleteWhenDone = false,
    debugTransferDescription = selectedLocation,
  ).onSuccess { peerSelector(peerId) }
}
