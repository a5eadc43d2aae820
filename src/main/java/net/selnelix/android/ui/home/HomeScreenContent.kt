/*
 * Builds the home screen from the shared FrontendState and several MutableState objects that the
 * caller owns and passes in. On each composition the transfer map is filtered and ordered, and the
 * result is handed to TransferGrid together with click and long-click handlers that receive
 * cancelTransferId and removeTransferId. A single searchOpen state object is passed to the top
 * bar, the peer picker header and the transfer sheet. Its value decides whether the sheet is shown
 * and whether the grid exposes accessibility semantics.
 */
package net.selnelix.android.ui.home

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.util.NuancedPermissionState
import net.selnelix.libblip.Flavor
import net.selnelix.libblip.PeerPickerContent
import net.selnelix.libblip.PeerPickerViewModel
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.frontend.State as FrontendState

/**
 * Lays out the home screen: top bar, bottom bar, a grid of incoming transfers, and a transfer
 * sheet that fades in over the grid while searchOpen is true.
 */
@Composable
internal fun HomeScreenContent(
    searchOpen: MutableState<Boolean>,
    peerPickerViewModel: PeerPickerViewModel,
    searchQuery: State<String>,
    peerPickerContent: State<PeerPickerContent>,
    uriHandler: UriHandler,
    feedbackUri: String,
    navController: NavController,
    frontendState: FrontendState,
    coroutineScope: CoroutineScope,
    permissionState: NuancedPermissionState,
    secondaryPermissionState: NuancedPermissionState,
    cancelTransferId: MutableState<String?>,
    context: Context,
    flavor: Flavor,
    removeTransferId: MutableState<String?>,
) {
    // The outer Box supplies the bgStronger theme color, clipped to a plain rectangle, as the
    // backdrop behind the Scaffold.
    Box(
        modifier = Modifier
            .background(LocalAndroidColors.current.bgStronger, shape = RectangleShape)
    ) {
        // The Scaffold content lambda discards its padding parameter, so the grid area gets no
        // inset for the top or bottom bar here. The transfer list below is recomputed on every
        // recomposition rather than remembered. For example, an Incoming transfer with status
        // Cancelled is dropped, and any transfer whose direction is not Incoming is dropped
        // whatever its status.
        Scaffold(
            topBar = { HomeTopBarContent(searchOpen, peerPickerViewModel, searchQuery, peerPickerContent, uriHandler, feedbackUri, navController)() },
            bottomBar = { ConnectionStatusContent(frontendState)() }) { _ ->
            // Incoming transfers that have not been cancelled
            val transfers = frontendState.transfers.values.filter { it.direction == Transfer.Direction.Incoming }.filter { it.status != Transfer.Status.Cancelled }.sortedWith(HomeScreenTransferComparator()).toList()
            // The grid and the animated sheet are stacked in this full-size Box, and the sheet is
            // declared later, so it draws on top of the grid.
            Box(modifier = Modifier.fillMaxSize()) {
                // The actions object is rebuilt on every recomposition. The remembered callback
                // has no keys, so it keeps the cancelTransferId and removeTransferId it was first
                // given.
                TransferGrid(
                    // Under the open search the grid is hidden from accessibility services too.
                    modifier = if (searchOpen.value) Modifier.clearAndSetSemantics { } else Modifier,
                    header = {
                        HomeScreenPeerPickerContent(
                            peerPickerViewModel,
                            navController,
                            coroutineScope,
                            searchOpen
                        )
                    },
                    footer = {
                        TransferGridEmptyContent(
                            permissionState,
                            secondaryPermissionState
                        )
                    },
                    transfers = transfers,
                    onClick = TransferGridActions(
                        cancelTransferId,
                        coroutineScope,
                        context,
                        navController,
                        flavor
                    ),
                    onLongClick = remember { TransferGridCallback(cancelTransferId, removeTransferId) }
                )
                // AnimatedVisibility keeps the sheet composed until the fade-out finishes and
                // removes it only after that, so TransferSheet is not composed while searchOpen is
                // false and no exit animation is running.
                AnimatedVisibility(
                    visible = searchOpen.value,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    // The sheet gets the same searchOpen state object that the top bar and the
                    // header receive.
                    TransferSheet(peerPickerViewModel, peerPickerContent, navController, searchOpen)
                }
            }
        }
    }
}
