/*
 * Shows a screen for sending a pending transfer to a chosen peer. The first overload remembers a
 * transfer view model keyed by transferId, gets a peer picker model, and passes both to the second
 * overload. That overload collects their state flows and lays out a header with a search field
 * above a peer list; picking a peer calls invitePeer on the transfer model. It watches the
 * transfer's status to close the screen, and when disposed it calls removeTransfer on the model.
 */
package net.selnelix.android.ui.transfer

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.lockups.ScreenLockup
import net.selnelix.android.ui.peerpicker.AndroidPeerPickerListItems
import net.selnelix.android.ui.util.LocalSystemBarsMetrics
import net.selnelix.android.ui.util.rememberNotificationPermissionState
import net.selnelix.libblip.PeerId
import net.selnelix.libblip.PeerPickerContent
import net.selnelix.libblip.PeerPickerViewModel
import net.selnelix.libblip.TransferChoosePeerViewModel
import net.selnelix.libblip.frontend.Search
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.shared.DisabledContentWithAppearance
import net.selnelix.shared.LocalCore
import net.selnelix.shared.SelectionList
import net.selnelix.shared.onDispose
import net.selnelix.shared.rememberPeerPickerViewModel

@Composable
fun TransferCreationScreen(
    transferId: String,
    onBack: () -> Unit,
) {
    val core = LocalCore.current
    // Keyed on transferId, so recompositions reuse the same model and a different id builds a new
    // one.
    val model = remember(transferId) {
        TransferChoosePeerViewModel(core, transferId = transferId)
    }
    val pickerModel = rememberPeerPickerViewModel()

    TransferCreationScreen(
        model = model,
        pickerModel = pickerModel,
        onBack = onBack,
    )
}

@Composable
fun TransferCreationScreen(
    model: TransferChoosePeerViewModel,
    pickerModel: PeerPickerViewModel,
    onBack: () -> Unit,
) {
    val transferState = model.transfer.collectAsState()
    val peerContent = pickerModel.content.collectAsState()
    val canChoosePeer = model.canChoosePeer.collectAsState()
    val query = pickerModel.searchQuery.collectAsState()

    // Back first clears a non-empty search query, so one press leaves search mode and only a
    // second press leaves the screen.
    BackHandler {
        if (query.value.isNotEmpty()) {
            pickerModel.updateSearchQuery("")
        } else {
            onBack()
        }
    }

    onDispose {
        model.removeTransfer()
    }

    val context = LocalContext.current
    val notificationPermissionState = rememberNotificationPermissionState()
    // Keyed on the transfer value, so this reruns on each new emission; a null transfer does
    // nothing.
    LaunchedEffect(transferState.value) {
        val transfer = transferState.value
        if (transfer != null) {
            // Created and Invited keep the screen open; any other state leaves it
            if (transfer.status != Transfer.Status.Created && transfer.status != Transfer.Status.Invited) {
                // The toast appears only while notification permission is missing, and it is shown
                // just before the screen closes.
                if (!notificationPermissionState.granted) {
                    Toast.makeText(context, "Enable notifications for Wisp to see transfer progress", Toast.LENGTH_LONG).show()
                }
                onBack()
            }
        }
    }

    ScreenLockup {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // searching is true only when the picker shows SearchResults whose status is
            // InProgress; any other content type falls through to false.
            TransferHeader(
                transfer = transferState.value,
                active = canChoosePeer.value,
                searching = (peerContent.value as? PeerPickerContent.SearchResults)?.let { peerResults ->
                    peerResults.status == Search.Status.InProgress
                } ?: false,
                searchQuery = query.value,
                onSearchQueryChange = {
                    pickerModel.updateSearchQuery(it)
                },
                onBack = onBack,
            )

            // enabled uses the same canChoosePeer flag as the header's active, so the list and the
            // header switch on and off together.
            PeerPickerColumn(
                enabled = canChoosePeer.value,
                model = pickerModel,
                onSelect = {
                    model.invitePeer(it)
                },
            )
        }
    }
}

@Composable
fun PeerPickerColumn(
    enabled: Boolean,
    model: PeerPickerViewModel,
    onSelect: (PeerId) -> Unit
) {
    val peerContent = model.content.collectAsState()
    // When choosing is not allowed, the list is wrapped with disabled set to true.
    DisabledContentWithAppearance(disabled = !enabled) {
        val systemBarsMetrics = LocalSystemBarsMetrics.current
        SelectionList(
            modifier = Modifier
                .background(LocalAndroidColors.current.background, RectangleShape)
                .imePadding(),
            contentPadding = PaddingValues(8.dp, 8.dp, 8.dp, (systemBarsMetrics.bottom + 8).dp),
        ) {
            // Block, reload and remove go straight to the picker model, while selection goes to
            // the caller's onSelect, which invites the peer on this screen.
            AndroidPeerPickerListItems(
                peerContent = peerContent.value,
                useCompactLayout = true,
                onBlockUser = model::blockUser,
                onReload = model::retrySearch,
                onPeerSelect = onSelect,
                onRemovePeer = model::removePeer
            )
        }
    }
}
