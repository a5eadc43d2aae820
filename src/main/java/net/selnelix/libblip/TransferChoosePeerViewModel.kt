/*
 * Exposes one transfer from core state and whether a peer may be chosen for it, and sends invite
 * or remove events for that transfer id to the core.
 */
package net.selnelix.libblip

import net.selnelix.libblip.event.TransferInviteRequested
import net.selnelix.libblip.event.TransferRemoveRequested
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.frontend.Transfer.Status.Created
import net.selnelix.libblip.frontend.Transfer.Status.Invited

public data class TransferChoosePeerViewModel(
  private val core: Core,
  public val transferId: TransferId,
  ) {
  /**
   * Null when the id has no entry in the transfers map.
   */
  public val transfer: DerivedStateFlow<Transfer?> = core.state.derivedStateFlow { it.transfers[transferId] }

  // A peer can only be chosen while no director is set and the status is Created or Invited.
  public val canChoosePeer: DerivedStateFlow<Boolean> = transfer.derivedStateFlow { transfer -> transfer?.run { director_id == 0 && (status == Created || status == Invited) } ?: false }

  public fun invitePeer(peerId: PeerId) {
      core.dispatch(TransferInviteRequested(transferId, peerId))
  }

  public fun removeTransfer() {
      // Removal is dispatched only while the transfer is still Created, and any other status makes
      // this call a no-op.
      if (transfer.value?.status == Created) {
          core.dispatch(TransferRemoveRequested(transferId))
      }
  }
}
