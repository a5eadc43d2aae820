package net.selnelix.android.transferworker

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.selnelix.android.App
import net.selnelix.android.notifications.NotificationFactory
import net.selnelix.android.notifications.postNotification
import net.selnelix.libblip.findPeer
import net.selnelix.libblip.logger
import net.selnelix.libblip.usersOrDefault
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.frontend.TransferErr

internal class TransferWorker(
    applicationContext: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(applicationContext, parameters) {
    private val appState = App.core().state

    /**
     * The worker must be enqueued with TRANSFER_ID_KEY in its input data, otherwise this throws on
     * construction.
     */
    private val notificationFlow =
        NotificationFactory(applicationContext)
            .transferNotifications(App.core().state, inputData.getString(TRANSFER_ID_KEY)!!)
    private val foregroundServiceType =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From API 34 a foreground service must state a type; earlier levels take 0.
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        } else {
            0
        }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        // Only the first emitted notification is used for the initial foreground info.
        val (id, notification) = notificationFlow.filterNotNull().first()

        return ForegroundInfo(id, notification, foregroundServiceType)
    }

    override suspend fun doWork(): Result {
        val notificationManager = NotificationManagerCompat.from(applicationContext)
        LOG.debug("doWork()")

        // Update the progress notification as its status changes.
        val job =
            CoroutineScope(currentCoroutineContext() + Dispatchers.Default).launch {
                // A child of the worker's coroutine, so stopping the worker cancels it too; it is
                // cancelled by hand once the transfer ends.
                notificationFlow.filterNotNull().collect { (id, notification) ->
                    // A call in flight completes before doWork() returns, as WorkManager requires.
                    withContext(NonCancellable) {
                        setForeground(ForegroundInfo(id, notification, foregroundServiceType))
                    }
                }
            }

        val transfer =
            appState
                .map { state -> state.transfers[inputData.getString(TRANSFER_ID_KEY)!!] }
                .filter { transfer ->
                    if (transfer == null) {
                        // A transfer missing from state ends the wait at once, so a removed
                        // transfer finishes the worker with no notification.
                        true
                    } else {
                        // Returning false keeps first() suspended. Invited and WaitForReceiver end
                        // the wait only for incoming transfers.
                        when (transfer.status) {
                            // Keep suspending while an outgoing transfer is in one of these states.
                            Transfer.Status.Invited, Transfer.Status.WaitForReceiver ->
                                transfer.direction != Transfer.Direction.Outgoing

                            // Keep suspending in these states regardless of direction.
                            Transfer.Status.WaitForSender, Transfer.Status.ReadyToProcess,
                            Transfer.Status.ProcessingOutgoing, Transfer.Status.ProcessingIncoming -> false

                            else -> true
                        }
                    }
                }.first()

        // Cancel the progress coroutine after transfer termination, and wait for it to end.
        job.cancelAndJoin()

        // Statuses other than Complete and Failed post no notification.
        if (transfer == null) {
            return Result.success()
        }

        val peerId = transfer.peerId
        // The peer is null when the transfer has no peerId or no matching peer is found.
        val peer = peerId?.let { appState.value.usersOrDefault.findPeer(it) }

        // Determine whether a final result notification should be displayed.
        when (transfer.status) {
            // Finished successfully.
            Transfer.Status.Complete -> {
                val (id, notification) =
                    NotificationFactory(applicationContext).successNotification(peer, transfer)
                notificationManager.postNotification(id, notification)

                // Only incoming transfers are scanned (scanReceivedMedia checks the direction).
                scanReceivedMedia(transfer, applicationContext)
            }

            // Finished with an error.
            Transfer.Status.Failed -> {
                val localCode = transfer.error_local?.code
                when {
                    // A peer decline is checked first, so it wins over any local error code.
                    transfer.error_shared?.code == TransferErr.Code.UserDecline -> {
                        val (id, notification) =
                            NotificationFactory(applicationContext).declinedNotification(peer, transfer)
                        notificationManager.postNotification(id, notification)
                    }
                    // The user themself presumably already knows that they cancelled the transfer,
                    // so we don't show a notification.
                    localCode == TransferErr.Code.UserRevokeInvite ||
                        localCode == TransferErr.Code.UserCancel -> Unit
                    else -> {
                        val (id, notification) =
                            NotificationFactory(applicationContext).errorNotification(peer, transfer)
                        notificationManager.postNotification(id, notification)
                    }
                }
            }

            else -> {}
        }

        // Failed transfers also report success; the outcome is shown through notifications, not
        // the work result.
        return Result.success()
    }

    companion object {
        val TRANSFER_ID_KEY = "${TransferWorker::class.java.name}.transfer_id"

        private val LOG = logger.withAttrs(TransferWorker::class.java.simpleName)
    }
}
