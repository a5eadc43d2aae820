package net.selnelix.android.transferworker

import net.selnelix.libblip.frontend.Transfer

/**
 * Is an in-flight [Transfer] status probably resumable?
 */
fun Transfer.isResumable(): Boolean =
  when (status) {
    // While waiting for the receiver, only the outgoing side counts as resumable.
    Transfer.Status.WaitForReceiver -> direction == Transfer.Direction.Outgoing
    Transfer.Status.ProcessingIncoming -> true
    Transfer.Status.ProcessingOutgoing -> true
    Transfer.Status.WaitForSender -> true
    Transfer.Status.ReadyToProcess -> true
    else -> false
  }
