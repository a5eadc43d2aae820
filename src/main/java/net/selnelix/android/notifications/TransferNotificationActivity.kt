/*
 * Full-screen activity that asks the user to accept or decline an incoming transfer, even over the
 * lock screen. It is started with actionOpen plus extras for the notification id, transfer id,
 * sender and encoded metadata. It renders TransferNotificationScreen and answers by broadcasting
 * to TransferNotificationBroadcastReceiver before finishing. An actionClose broadcast carrying the
 * same notification id closes it from elsewhere.
 */
package net.selnelix.android.notifications

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import bsarchive.Metadata
import net.selnelix.android.ui.androidtheme.AndroidTheme
import net.selnelix.android.ui.transfer.TransferNotificationScreen
import net.selnelix.libblip.Peer
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.shared.LightDarkTheme
import okio.ByteString

/**
 * Shown over the lock screen to ask the user whether an incoming file transfer should be accepted.
 */
class TransferNotificationActivity : ComponentActivity() {
    companion object {
        /**
         * Action and extra names are prefixed with the fully qualified class name to keep them
         * distinct from other intents' keys.
         */
        private val name = TransferNotificationActivity::class.java.name

        val actionOpen = "$name.ACTION_OPEN"
        val actionClose = "$name.ACTION_CLOSE"

        val keyNotificationId = "$name.KEY_FOR_NOTIFICATION_ID"
        val keySender = "$name.KEY_SENDER"
        val keyTransferId = "$name.KEY_TRANSFER_ID"
        val keyMetadataStub = "$name.KEY_METADATA_STUB"
    }

    /**
     * Set in onCreate to a non-zero id, which ties this screen to close broadcasts and to its
     * replies.
     */
    private var notificationId: Int? = null

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != actionClose) return

            // A missing id reads as 0, which never matches because onCreate rejects 0.
            val id = intent.getIntExtra(keyNotificationId, 0)
            if (notificationId == id) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before any early return, so the unconditional unregister in onDestroy pairs
        // with it even when a missing action finishes the activity at once; not exported, so other
        // apps can't deliver it.
        ContextCompat.registerReceiver(this, closeReceiver, IntentFilter(actionClose), ContextCompat.RECEIVER_NOT_EXPORTED)

        enableEdgeToEdge()

        val intent = intent
        // A null intent or action finishes quietly, and any action other than actionOpen is
        // rejected.
        when (val action = intent?.action ?: return finish()) {
            actionOpen -> {}
            else -> throw IllegalArgumentException("unsupported action: $action")
        }

        notificationId = intent.getIntExtra(keyNotificationId, 0)
        if (notificationId == 0) {
            throw IllegalArgumentException("KEY_FOR_NOTIFICATION_ID missing or 0")
        }

        // Lets the activity appear over the keyguard and wake the screen, then asks the system to
        // dismiss the keyguard.
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        (getSystemService(KEYGUARD_SERVICE) as KeyguardManager).requestDismissKeyguard(this, null)

        // Each required extra is checked, and a missing transfer id, sender or metadata fails
        // creation.
        val transferId = intent.getStringExtra(keyTransferId)
            ?.takeUnless { it.isEmpty() }
            ?: throw IllegalArgumentException("KEY_TRANSFER_ID null or empty")
        val sender = IntentCompat.getSerializableExtra(intent, keySender, Peer::class.java)
            ?: throw IllegalArgumentException("KEY_SENDER null or empty")
        val metadataStub = intent.getByteArrayExtra(keyMetadataStub)
            ?.let { Metadata.ADAPTER.decode(it) }
            ?: throw IllegalArgumentException("KEY_METADATA_STUB null or empty")
        // Only the metadata stub and the Incoming direction carry data; the other arguments are
        // fixed empty or default values, and this object is used only for display.
        val transfer = Transfer(
            "",
            null,
            0,
            metadataStub,
            "",
            null,
            null,
            Transfer.Direction.Incoming,
            Transfer.Status.UnknownStatus,
            false,
            false,
            0L,
            null,
            null,
            ByteString.EMPTY,
        )

        setContent {
            AndroidTheme(LightDarkTheme.Dark) {
                // The first callback accepts and the second declines; both send the same ids and
                // metadata to the broadcast receiver, then close this screen.
                TransferNotificationScreen(sender, transfer, {
                    sendBroadcast(
                        TransferNotificationBroadcastReceiver.newIntent(
                            applicationContext,
                            TransferNotificationBroadcastReceiver.actionAccept,
                            notificationId!!,
                            transferId,
                            metadataStub,
                            sender.id,
                        )
                    )

                    finish()
                }, {
                    sendBroadcast(
                        TransferNotificationBroadcastReceiver.newIntent(
                            applicationContext,
                            TransferNotificationBroadcastReceiver.actionDecline,
                            notificationId!!,
                            transferId,
                            metadataStub,
                            sender.id,
                        )
                    )

                    finish()
                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration made at the start of onCreate.
        unregisterReceiver(closeReceiver)
    }
}
