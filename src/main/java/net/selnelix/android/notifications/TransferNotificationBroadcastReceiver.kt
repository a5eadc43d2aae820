package net.selnelix.android.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import bsarchive.Metadata
import net.selnelix.android.App
import net.selnelix.libblip.PeerId
import net.selnelix.libblip.event.TransferAcceptRequested
import net.selnelix.libblip.event.TransferDeclineRequested
import okio.ByteString

/**
 * Takes the answer to an incoming transfer, from the notification's actions or from
 * [TransferNotificationActivity], and hands it to the core.
 */
class TransferNotificationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val transferId = intent.getStringExtra(keyTransferId) ?: return
        val notificationId = intent.getIntExtra(keyNotificationId, 0)
        when (intent.action) {
            actionAccept -> App.core().dispatch(TransferAcceptRequested(transferId))
            actionDecline -> App.core().dispatch(TransferDeclineRequested(transferId, ByteString.EMPTY))
            else -> return
        }

        NotificationManagerCompat.from(context).cancel(notificationId)
        // Closes the accept/decline screen if it is showing this notification.
        context.sendBroadcast(
            Intent(TransferNotificationActivity.actionClose)
                .setPackage(context.packageName)
                .putExtra(TransferNotificationActivity.keyNotificationId, notificationId)
        )
    }

    companion object {
        private val name = TransferNotificationBroadcastReceiver::class.java.name

        val actionAccept = "$name.ACTION_ACCEPT"
        val actionDecline = "$name.ACTION_DECLINE"

        private val keyNotificationId = "$name.KEY_NOTIFICATION_ID"
        private val keyTransferId = "$name.KEY_TRANSFER_ID"

        /**
         * An explicit intent for this receiver. The core needs only the transfer id: the metadata
         * stub and the sender are what the question was shown with.
         */
        @Suppress("UNUSED_PARAMETER")
        fun newIntent(
            context: Context,
            action: String,
            notificationId: Int,
            transferId: String,
            metadataStub: Metadata,
            senderId: PeerId,
        ): Intent =
            Intent(context, TransferNotificationBroadcastReceiver::class.java)
                .setAction(action)
                .putExtra(keyNotificationId, notificationId)
                .putExtra(keyTransferId, transferId)
    }
}
