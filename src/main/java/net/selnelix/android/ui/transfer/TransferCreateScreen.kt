/*
 * Shows a Compose screen for choosing who receives a pending transfer, or for cancelling it. It
 * reads the transfer from core state and sends Search, TransferInviteRequested,
 * TransferRemoveRequested and AbandonSearch events through the core's dispatch. The layout is
 * chosen once, at first composition: a header with a peer picker if the transfer had no peer,
 * otherwise a content cell with a Cancel button. A user who has never been sent files is confirmed
 * in a dialog before the invite goes out. The screen closes itself once the transfer reaches
 * Invited or a later status.
 */
package net.selnelix.android.ui.transfer

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.util.UUID
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.components.AlertDialog
import net.selnelix.android.ui.lockups.ScreenLockup
import net.selnelix.android.ui.peerpicker.PeerPickerList
import net.selnelix.android.ui.util.LocalSystemBarsMetrics
import net.selnelix.android.ui.util.rememberNotificationPermissionState
import net.selnelix.libblip.Peer
import net.selnelix.libblip.PeerPickerContent
import net.selnelix.libblip.event.AbandonSearch
import net.selnelix.libblip.event.Search
import net.selnelix.libblip.event.TransferInviteRequested
import net.selnelix.libblip.event.TransferRemoveRequested
import net.selnelix.libblip.findPeer
import net.selnelix.libblip.frontend.Search as SearchState
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.isStarted
import net.selnelix.shared.LocalCore
import net.selnelix.shared.coreState

@Composable
fun TransferCreateScreen(transferId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val state = LocalCore.coreState
    val emit = LocalCore.current.dispatch
    val transfer = state.transfers[transferId]

    // rememberSaveable keeps the first value, so giving the transfer a peer later does not switch
    // layouts. It also survives recreation. A transfer missing at first composition also counts as
    // created without a peer, because null?.peerId is null.
    val createdWithoutPeer = rememberSaveable { transfer?.peerId == null }
    // This is recomputed on every composition. It is false when the transfer is gone or has
    // already started, which disables the picker and the selection callback.
    val canSelect = transfer != null && !transfer.isStarted
    // The id is saved across recreation so every Search and AbandonSearch, and
    // PeerPickerContent.from, refer to the same search session.
    val searchId = rememberSaveable { UUID.randomUUID().toString() }
    val searchQuery = rememberSaveable { mutableStateOf("") }
    val peerPickerContent = PeerPickerContent.from(state, searchId)
    val nuancedPermissionState = rememberNotificationPermissionState()
    // Plain remember, not rememberSaveable, so a pending first-time confirmation is dropped if the
    // activity is recreated.
    val firstTimeRecipient = remember { mutableStateOf<Peer?>(null) }

    // Runs again only when the status changes; once the invite is sent (Invited or any later
    // status, as the core may pass Invited before this runs), the screen closes itself.
    LaunchedEffect(transfer?.status) {
        // This relies on the declaration order of Transfer.Status. Any status declared after
        // Invited also closes the screen. A missing transfer never triggers onBack here.
        if (transfer != null && transfer.status.ordinal >= Transfer.Status.Invited.ordinal) {
            onBack()
        }
    }

    ScreenLockup {
        if (createdWithoutPeer) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The header shows a spinner only while a search has results in progress. Typing
                // sends a new Search under the same searchId on each change.
                TransferHeader(
                    transfer = transfer,
                    active = canSelect,
                    searching = peerPickerContent is PeerPickerContent.SearchResults &&
                        peerPickerContent.status == SearchState.Status.InProgress,
                    searchQuery = searchQuery.value,
                    onSearchQueryChange = { query ->
                        searchQuery.value = query
                        emit(Search(searchId, query))
                    },
                    // Like Cancel: the transfer is removed and the search abandoned before leaving.
                    onBack = {
                        emit(TransferRemoveRequested(transferId))
                        emit(AbandonSearch(searchId))
                        onBack()
                    }
                )

                PeerPickerList(
                    modifier = Modifier.background(LocalAndroidColors.current.background, RectangleShape),
                    content = peerPickerContent,
                    allowSelection = canSelect,
                    bottomPadding = LocalSystemBarsMetrics.current.bottom,
                    onPeerSelect = { peerId ->
                        if (canSelect) {
                            // The callback re-checks canSelect because it can fire after the
                            // transfer has started.
                            // A person found by search is not among the users yet.
                            val peer = state.users?.findPeer(peerId)
                                ?: (peerPickerContent as? PeerPickerContent.SearchResults)?.results?.firstOrNull { it.id == peerId }
                            // Only a user with previouslySentTo false goes through the dialog.
                            // Other peer types, users sent to before, and ids not found in either
                            // source are invited at once.
                            if (peer is Peer.User && !peer.user.previouslySentTo) {
                                firstTimeRecipient.value = peer
                            } else {
                                emit(TransferInviteRequested(transferId, peerId))
                                // The invite is sent even without notification permission; the
                                // toast is only a reminder.
                                if (!nuancedPermissionState.granted) {
                                    Toast.makeText(
                                        context,
                                        "Enable notifications for Wisp to see transfer progress",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                    },
                    onReload = {
                        // Re-run the current search
                        val query = searchQuery.value
                        searchQuery.value = query
                        emit(Search(searchId, query))
                    }
                )
            }
        } else {
            // A transfer created with a peer has nothing to pick, so it only shows its content and
            // a way to cancel.
            Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The spacer weights 2:2:1 split the free height. The content cell sits in the
                // upper area and the button sits a fifth of the free space above the bottom.
                Spacer(Modifier.weight(2f, fill = true))

                TransferContentCell(
                    visible = true,
                    transfer = transfer
                )

                Spacer(Modifier.weight(2f, fill = true))

                // Cancel emits the same remove-then-abandon pair as the header's back, so the
                // transfer and search are not left behind.
                Button(
                    onClick = {
                        emit(TransferRemoveRequested(transferId))
                        emit(AbandonSearch(searchId))
                        onBack()
                    },
                    content = { Text("Cancel") }
                )

                Spacer(Modifier.weight(1f, fill = true))
            }
        }
    }

    // The dialog is composed whenever a recipient is pending. Confirm, Cancel and outside
    // dismissal each clear it, which hides it on the next composition.
    firstTimeRecipient.value?.let { recipient ->
        AlertDialog(
            title = "Send to ${recipient.name} for the first time?",
            message = "Just checking, because you’ve never sent files to ${recipient.name} (${recipient.handle}) before!",
            confirmAction = Pair("Send") {
                // The recipient is captured by the lambda, so clearing state first still invites
                // the right id.
                firstTimeRecipient.value = null
                emit(TransferInviteRequested(transferId, recipient.id))
                if (!nuancedPermissionState.granted) {
                    Toast.makeText(
                        context,
                        "Enable notifications for Wisp to see transfer progress",
                        Toast.LENGTH_LONG
                    ).show()
                }
            },
            dismissAction = Pair("Cancel") {
                firstTimeRecipient.value = null
            },
            onDismiss = {
                firstTimeRecipient.value = null
            }
        )
    }

    // Back works in two steps. With a query of "abc", the first press clears it and re-runs an
    // empty search; a second press, with the query empty, discards the transfer and leaves.
    BackHandler {
        if (searchQuery.value.isNotEmpty()) {
            searchQuery.value = ""
            emit(Search(searchId, ""))
        } else {
            // The events are sent before onBack so the core drops the transfer and search while
            // this screen's ids are still in hand.
            emit(TransferRemoveRequested(transferId))
            emit(AbandonSearch(searchId))
            onBack()
        }
    }
}
