/*
 * Shows one peer: a header and a grid of its transfers, newest first, under a title bar with back
 * and a menu. The peer and its transfers are read from the core state on each composition.
 * Transfers match on userId, and also on deviceId only when the peer is a device. For example, an
 * empty deviceId lists all of that user's transfers, while deviceId "d1" lists only those with
 * that device. The menu's remove and block go through the peer picker view model, then navigate
 * up.
 */
package net.selnelix.android.ui.peer

import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import net.selnelix.android.ui.home.TransferGrid
import net.selnelix.android.ui.home.handleTransferClick
import net.selnelix.android.ui.lockups.ButtonRow
import net.selnelix.android.ui.lockups.ButtonRowItem
import net.selnelix.android.ui.lockups.ScreenLockup
import net.selnelix.android.ui.lockups.TitlebarLockup
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.android.ui.settings.SettingsPeerHeader
import net.selnelix.android.ui.util.topPadding
import net.selnelix.libblip.Peer
import net.selnelix.libblip.PeerId
import net.selnelix.libblip.findPeer
import net.selnelix.libblip.usersOrDefault
import net.selnelix.shared.LocalCore
import net.selnelix.shared.LocalFlavor
import net.selnelix.shared.coreState
import net.selnelix.shared.rememberPeerPickerViewModel

/** A peer (a person or one of the user's devices) and the transfers with it. */
@Composable
fun PeerScreen(peerId: PeerId) {
    val navController = LocalNavController.current
    val context = LocalContext.current
    val flavor = LocalFlavor.current
    // This scope is cancelled when the screen leaves the composition, so any transfer click still
    // running is cancelled with it.
    val scope = rememberCoroutineScope()
    // Used only by the menu actions that remove or block this peer.
    val model = rememberPeerPickerViewModel()
    val state = LocalCore.coreState
    // Unknown (e.g. while the screen leaves after a removal): nothing to show.
    val peer = state.usersOrDefault.findPeer(peerId) ?: return
    // A person's transfers include those with any of their devices.
    val transfers = state.transfers.values
        .filter { it.peerId?.userId == peerId.userId && (peerId.deviceId.isEmpty() || it.peerId?.deviceId == peerId.deviceId) }
        .sortedByDescending { it.created_at }

    ScreenLockup(
        topContent = {
            TitlebarLockup(
                trailingContent = {
                    ButtonRow(
                        items = listOf(
                            ButtonRowItem.IconMenu(
                                painter = rememberVectorPainter(Icons.Rounded.MoreVert),
                                description = "Menu",
                                contextMenu = { dismiss ->
                                    DropdownMenuItem(
                                        onClick = {
                                            dismiss()
                                            model.removePeer(peerId)
                                            navController.navigateUp()
                                        },
                                        content = removeLambda,
                                    )
                                    // Blocking is for people; a device is one's own.
                                    if (peer is Peer.User) {
                                        // Like Remove, it dismisses the menu first, then acts and
                                        // navigates up without waiting for any result.
                                        DropdownMenuItem(
                                            onClick = {
                                                dismiss()
                                                model.blockUser(peerId)
                                                navController.navigateUp()
                                            },
                                            content = blockLambda,
                                        )
                                    }
                                },
                            )
                        )
                    )
                },
                onBackClick = { navController.navigateUp() },
            )
        },
    ) {
        // Each tap launches its own coroutine in the screen's scope, so repeated taps can run at
        // the same time.
        TransferGrid(
            // The header starts below the title bar, which is drawn over the content.
            header = { SettingsPeerHeader(Modifier.topPadding().padding(top = 60.dp), peer = peer) },
            transfers = transfers,
            onClick = { transfer ->
                scope.launch { handleTransferClick(context, navController, transfer, flavor) }
            },
        )
    }
}
