package net.selnelix.android.transferworker

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.selnelix.android.notifications.NotificationFactory
import net.selnelix.android.notifications.postNotification
import net.selnelix.libblip.frontend.State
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

/**
 * Is this an incoming [Transfer] whose invite awaits the user's Accept or Decline?
 */
fun Transfer.awaitsAnswer(): Boolean =
  direction == Transfer.Direction.Incoming &&
    (status == Transfer.Status.Invited || status == Transfer.Status.WaitForReceiver)

/**
 * Follows the State for the app's lifetime: each resumable transfer gets one unique
 * [TransferWorker], and each incoming transfer that awaits an answer gets its notification once.
 */
fun launchTransferWorkers(context: Context, state: StateFlow<State>) {
  val notificationFactory = NotificationFactory(context)
  val notificationManager = NotificationManagerCompat.from(context)
  // Ids that got a worker or a notification from this process.
  val launched = mutableSetOf<String>()
  val asked = mutableSetOf<String>()
  var previous = emptyMap<String, Transfer>()

  CoroutineScope(Dispatchers.Default).launch {
    state.collect { current ->
      for (transfer in current.transfers.values) {
        // The State is conflated, so a transfer can reach Complete between two readings without
        // ever being seen resumable; it still gets its worker, which then posts the result and
        // scans the media.
        val completedUnseen = transfer.status == Transfer.Status.Complete &&
          previous[transfer.id]?.let { it.status != Transfer.Status.Complete } == true
        if ((transfer.isResumable() || completedUnseen) && launched.add(transfer.id)) {
          // KEEP leaves a worker that is still pending or running (e.g. from before a restart).
          WorkManager.getInstance(context).enqueueUniqueWork(
            transfer.id,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<TransferWorker>()
              .setInputData(workDataOf(TransferWorker.TRANSFER_ID_KEY to transfer.id))
              .build(),
          )
        }

        // The core accepts a transfer from the user's own devices at once unless auto-accept is
        // off, so that one is not asked about.
        val autoAccepted = transfer.from_own_user && current.config?.autoAcceptDisabled != true
        if (transfer.awaitsAnswer() && !autoAccepted && transfer.id !in asked) {
          // Posted once the sender is known, since the accept/decline screen shows them.
          val peer = NotificationFactory.peerOf(current, transfer) ?: continue
          asked += transfer.id
          val (id, notification) = notificationFactory.transferNotification(peer, transfer)
          notificationManager.postNotification(id, notification)
        }
      }
      previous = current.transfers
    }
  }
}
