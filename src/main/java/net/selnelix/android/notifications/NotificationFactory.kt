/*
 * Turns transfers from the core's State into Android notifications on three channels: progress,
 * incoming questions and final results. transferNotifications maps each State emission to the
 * transfer and its peer, drops repeats, then builds through transferNotification, which picks
 * either the Accept/Decline question or the progress bar. The success, declined and error builders
 * share result, which uses an id apart from the progress one. The question's tap and its actions
 * reach TransferNotificationActivity and TransferNotificationBroadcastReceiver through
 * PendingIntents whose request code is the notification id.
 */
package net.selnelix.android.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import bsarchive.Metadata
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import net.selnelix.android.R
import net.selnelix.android.transferworker.awaitsAnswer
import net.selnelix.libblip.Peer
import net.selnelix.libblip.displayName
import net.selnelix.libblip.findPeer
import net.selnelix.libblip.frontend.State
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.progress
import net.selnelix.libblip.topLevelKeys
import net.selnelix.libblip.usersOrDefault

/**
 * Builds the transfer notifications as (id, notification) pairs; creating one makes sure the
 * channels exist.
 */
class NotificationFactory(private val context: Context) {
    /**
     * Runs on each construction, so the channels exist before any builder below posts to them.
     */
    init {
        NotificationManagerCompat.from(context).createNotificationChannelsCompat(
            listOf(
                NotificationChannelCompat.Builder(channelProgress, NotificationManagerCompat.IMPORTANCE_LOW)
                    .setName("Transfers in progress").build(),
                NotificationChannelCompat.Builder(channelIncoming, NotificationManagerCompat.IMPORTANCE_HIGH)
                    .setName("Incoming transfers").build(),
                NotificationChannelCompat.Builder(channelResult, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                    .setName("Finished transfers").build(),
            )
        )
    }

    /**
     * The transfer's notification each time it or its sender changes; null while the transfer is
     * missing from the State.
     */
    fun transferNotifications(state: StateFlow<State>, transferId: String): Flow<Pair<Int, Notification>?> =
        state
            .map { s -> s.transfers[transferId]?.let { it to peerOf(s, it) } }
            .distinctUntilChanged()
            .map { it?.let { (transfer, peer) -> transferNotification(peer, transfer) } }

    /**
     * The question with Accept and Decline while an incoming transfer awaits the answer, otherwise
     * its progress.
     */
    fun transferNotification(peer: Peer?, transfer: Transfer): Pair<Int, Notification> {
        // The progress and the question notifications share this id, so each replaces the other in
        // the same slot; result uses a different hash.
        val id = transfer.id.hashCode()
        // With an unknown peer the question is never shown, and the transfer falls back to the
        // progress layout titled with Unknown.
        if (peer != null && transfer.awaitsAnswer()) {
            return id to incomingNotification(id, peer, transfer)
        }
        val incoming = transfer.direction == Transfer.Direction.Incoming
        // Progress is used as a fraction of 1: 0.425 becomes 42 of 100, because toInt truncates.
        // The bar stays indeterminate while progress_completed is 0.
        val notification = builder(channelProgress)
            .setContentTitle(if (incoming) "Receiving from ${name(peer)}" else "Sending to ${name(peer)}")
            .setContentText(items(transfer))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, (transfer.progress * 100).toInt(), transfer.progress_completed == 0L)
            .build()
        return id to notification
    }

    /**
     * An incoming transfer reads Received from; any other direction reads Sent to.
     */
    fun successNotification(peer: Peer?, transfer: Transfer): Pair<Int, Notification> =
        result(
            transfer,
            if (transfer.direction == Transfer.Direction.Incoming) "Received from ${name(peer)}" else "Sent to ${name(peer)}",
        )

    fun declinedNotification(peer: Peer?, transfer: Transfer): Pair<Int, Notification> =
        result(transfer, "${name(peer)} declined")

    fun errorNotification(peer: Peer?, transfer: Transfer): Pair<Int, Notification> =
        result(transfer, "Transfer with ${name(peer)} failed")

    private fun incomingNotification(id: Int, peer: Peer, transfer: Transfer): Notification {
        // A missing metadata becomes an empty Metadata, so the extra below and the receiver intent
        // always get one.
        val metadataStub = transfer.metadata ?: Metadata()
        val open = Intent(context, TransferNotificationActivity::class.java)
            .setAction(TransferNotificationActivity.actionOpen)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(TransferNotificationActivity.keyNotificationId, id)
            .putExtra(TransferNotificationActivity.keySender, peer)
            .putExtra(TransferNotificationActivity.keyTransferId, transfer.id)
            .putExtra(TransferNotificationActivity.keyMetadataStub, Metadata.ADAPTER.encode(metadataStub))
        // Its request code is the notification id, so each transfer gets its own open intent;
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id is built again.
        val openIntent = PendingIntent.getActivity(context, id, open, pendingFlags)

        // The request code is the notification id, so two transfers' answers never share one
        // PendingIntent; Accept and Decline differ by their action.
        fun answer(action: String) = PendingIntent.getBroadcast(
            context,
            id,
            TransferNotificationBroadcastReceiver.newIntent(context, action, id, transfer.id, metadataStub, peer.id),
            pendingFlags,
        )

        // openIntent serves both as the tap action and as the full-screen intent of this
        // high-priority question.
        return builder(channelIncoming)
            .setContentTitle("${peer.displayName()} wants to send you ${items(transfer)}")
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(openIntent)
            .setFullScreenIntent(openIntent, true)
            .addAction(0, "Accept", answer(TransferNotificationBroadcastReceiver.actionAccept))
            .addAction(0, "Decline", answer(TransferNotificationBroadcastReceiver.actionDecline))
            .build()
    }

    /**
     * Final notifications take an id of their own: WorkManager removes the progress notification's
     * id when the worker ends.
     */
    private fun result(transfer: Transfer, title: String): Pair<Int, Notification> =
        "result:${transfer.id}".hashCode() to builder(channelResult)
            .setContentTitle(title)
            .setContentText(items(transfer))
            .setAutoCancel(true)
            .build()

    private fun builder(channel: String) =
        NotificationCompat.Builder(context, channel).setSmallIcon(R.drawable.ic_logo)

    private fun name(peer: Peer?) = peer?.displayName() ?: "Unknown"

    /**
     * No metadata counts as zero keys: none gives 0 items, one key shows that key itself, and
     * three give 3 items.
     */
    private fun items(transfer: Transfer): String {
        val keys = transfer.metadata?.topLevelKeys().orEmpty()
        return if (keys.size == 1) keys[0] else "${keys.size} items"
    }

    companion object {
        private const val channelProgress = "transfers"
        private const val channelIncoming = "incoming"
        private const val channelResult = "results"
        /**
         * FLAG_IMMUTABLE keeps the extras set here from being changed by whoever fires the
         * PendingIntent.
         */
        private const val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        /** The transfer's peer (its sender or receiver), when the State knows them. */
        fun peerOf(state: State, transfer: Transfer): Peer? =
            transfer.peerId?.let { state.usersOrDefault.findPeer(it) }
    }
}

/** Posts [notification] under [id] only while the user allows this app's notifications. */
fun NotificationManagerCompat.postNotification(id: Int, notification: Notification) {
    // With notifications disabled the call is skipped, and the notification is not kept for later.
    if (areNotificationsEnabled()) {
        notify(id, notification)
    }
}
