/*
 * Lists transfers as a lazy adaptive grid of tiles. It has an optional full-width header, a fixed
 * Received subheading and, when there are no transfers, a footer below. Each tile shows
 * thumbnails, the peer found in the core state's users, a status line from transferStatusText and,
 * while the transfer runs, a progress bar. Taps and long presses go to callbacks.
 * TransferGridActions and TransferGridCallback route them by whether the transfer is terminal:
 * either into the shared dialog-id states or into handleTransferClick, which picks a gallery route
 * or an outbound intent.
 */
package net.selnelix.android.ui.home

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.selnelix.android.FlavorAndroid
import net.selnelix.android.filetypes.fileTypeOf
import net.selnelix.android.intents.OutboundIntent
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.components.Subheading
import net.selnelix.android.ui.lockups.BlankStateLockup
import net.selnelix.android.ui.navigation.Screens
import net.selnelix.android.ui.transfer.TransferThumbnailStack
import net.selnelix.android.ui.util.LocalSystemBarsMetrics
import net.selnelix.android.ui.util.NuancedPermissionState
import net.selnelix.libblip.FileType
import net.selnelix.libblip.Flavor
import net.selnelix.libblip.Peer
import net.selnelix.libblip.displayName
import net.selnelix.libblip.error
import net.selnelix.libblip.findPeer
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.frontend.TransferErr
import net.selnelix.libblip.isTerminal
import net.selnelix.libblip.logger
import net.selnelix.libblip.openableLocations
import net.selnelix.libblip.progress
import net.selnelix.shared.LocalCore
import net.selnelix.shared.coreState
import net.selnelix.shared.outsetParent
import net.selnelix.shared.platformTextColored

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TransferGrid(
    modifier: Modifier = Modifier,
    header: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    transfers: List<Transfer>,
    onClick: (Transfer) -> Unit = {},
    onLongClick: (Transfer) -> Unit = {},
) {
    val localState = LocalCore.coreState
    // The footer shows only while the list is empty, so a footer passed alongside transfers is
    // ignored. When this flag is false, the grid fills the Column and carries the bottom
    // system-bar padding itself.
    val hasFooter = footer != null && transfers.isEmpty()
    Column {
        // Columns are at least 160dp wide. On a 400dp-wide grid, the 48dp of side padding leaves
        // 352dp, and (352 + 24) / (160 + 24) gives two columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 160.dp),
            // With a footer the grid only wraps its header and subheading, leaving the rest of the
            // Column to the footer.
            modifier = modifier
                .background(LocalAndroidColors.current.background)
                .then(if (hasFooter) Modifier.fillMaxWidth() else Modifier.fillMaxSize()),
            contentPadding = PaddingValues(
                start = 24.dp,
                end = 24.dp,
                top = 0.dp,
                bottom = if (hasFooter) { 0.dp } else { LocalSystemBarsMetrics.current.bottom.dp }),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // Add the header if the caller did
            if (header != null) {
                // maxCurrentLineSpan makes the header take a whole row whatever the column count.
                item(span = { GridItemSpan(maxCurrentLineSpan) }) {
                    // outsetParent gets the same 24dp as the grid's side padding.
                    Box(
                        modifier = Modifier.outsetParent(24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        header()
                    }
                }
            }

            // The subheading is always added, so an empty list still shows Received above the
            // footer.
            item(span = { GridItemSpan(maxCurrentLineSpan) }) {
                TransferGridSubheading()
            }

            // Keys are transfer ids, so a tile keeps its remembered state and animates to its new
            // place when the list reorders.
            items(
                items = transfers,
                key = { item -> item.id },
            ) { transfer ->
                val modifier = Modifier
                    .outsetParent(12.dp)
                    .padding(bottom = 12.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .animateItem(fadeInSpec = null, fadeOutSpec = null, placementSpec =
                        spring(stiffness = Spring.StiffnessMediumLow, visibilityThreshold = IntOffset(1, 1)))
                // One interaction source per tile, remembered in that item's composition, drives
                // its ripple.
                val clickSource = remember { MutableInteractionSource() }
                // The peer is looked up only when the core state has users. With none, the tile
                // gets null and shows an empty name. A transfer without a peerId is passed to
                // logger.fatal instead of being looked up.
                TransferGridCell(
                    modifier = modifier.combinedClickable(
                        interactionSource = clickSource,
                        indication = ripple(bounded = true),
                        onClick = { onClick(transfer) },
                        onLongClick = { onLongClick(transfer) }
                    ),
                    transfer = transfer,
                    peer = localState.users?.let { users ->
                        users.findPeer(
                            peerId = transfer.peerId ?: logger.fatal("transfer missing peer_id")
                        )
                    }
                )
            }
        }
        if (hasFooter) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(LocalAndroidColors.current.background)
                    .padding(horizontal = 64.dp)
                    .padding(bottom = LocalSystemBarsMetrics.current.bottom.dp),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .fillMaxHeight(0.90f),
                    contentAlignment = Alignment.Center,
                ) {
                    // footer is non-null here, because hasFooter is true only when a footer was
                    // given.
                    footer!!()
                }
            }
        }
    }
}

/**
 * Opens a finished transfer's content. With no openable location it does nothing. Several
 * locations go to the gallery together. A single one goes to the gallery when it is a photo, video
 * or audio, and to an outbound intent otherwise. The flavor must be a FlavorAndroid, because the
 * cast is what supplies the files directory.
 */
suspend fun handleTransferClick(
    context: Context,
    navController: NavController,
    transfer: Transfer,
    flavor: Flavor,
) {
    val locations = transfer.openableLocations(
        dataDir = (flavor as FlavorAndroid).filesDir
    ).map {
        // Each location string is parsed into a Uri, which both the gallery route and the file
        // type check take.
        Uri.parse(it)
    }

    if (locations.isEmpty()) {
        return
    }

    // For example, a transfer of three photos opens one gallery with all three, without checking
    // their types.
    if (locations.count() > 1) {
        navController.navigate(Screens.Gallery.toRoute(locations))
        return
    }

    val location = locations.first()

    // With one location, the type decides. A video opens in the gallery, while any type other than
    // photo, video or audio opens through OutboundIntent.
    when (FileType.fileTypeOf(context, location)) {
        FileType.PHOTO,
        FileType.VIDEO,
        FileType.AUDIO -> {
            navController.navigate(Screens.Gallery.toRoute(listOf(location)))
        }
        else -> {
            OutboundIntent.open(context, location)
        }
    }
}

/** The "Received" subheading above the grid's cells. */
@Composable
fun LazyGridItemScope.TransferGridSubheading() = receivedSubheadingLambda()

/** Cached `@Composable LazyGridItemScope.() -> Unit` for the "Received" subheading. */
internal val receivedSubheadingLambda: @Composable LazyGridItemScope.() -> Unit = {
        Subheading(
            Modifier.padding(top = 20.dp, bottom = 10.dp),
            "Received",
        )
}

/** A grid tile: the transfer's thumbnails, its peer, its status and, while it runs, its progress. */
@Composable
fun TransferGridCell(modifier: Modifier = Modifier, transfer: Transfer, peer: Peer?) {
    val colors = LocalAndroidColors.current
    val textStyles = LocalAndroidTextStyles.current
    Column(modifier.padding(12.dp)) {
        TransferThumbnailStack(Modifier.fillMaxWidth().aspectRatio(1f), transfer)
        Spacer(Modifier.height(12.dp))
        platformTextColored(
            text = peer?.displayName() ?: "",
            style = textStyles.defaultStyle.copy(color = colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        platformTextColored(
            text = transferStatusText(transfer),
            style = textStyles.defaultStyle.copy(color = colors.textSecondary, fontSize = 12.sp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The bar appears only in the two processing states. Every other status shows the text
        // line alone.
        if (transfer.status == Transfer.Status.ProcessingOutgoing || transfer.status == Transfer.Status.ProcessingIncoming) {
            LinearProgressIndicator(
                progress = transfer.progress,
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                color = colors.primary,
            )
        }
    }
}

/**
 * Turns a transfer's status and direction into the tile's one-line label. Statuses not listed
 * here, such as Invited, fall to Waiting.
 */
private fun transferStatusText(transfer: Transfer): String {
    val outgoing = transfer.direction == Transfer.Direction.Outgoing
    return when (transfer.status) {
        // Progress is a fraction that is scaled and then truncated. A progress of 0.437 gives 43.7
        // and then 43, so an outgoing transfer reads Sending 43%.
        Transfer.Status.ProcessingOutgoing,
        Transfer.Status.ProcessingIncoming -> "${if (outgoing) "Sending" else "Receiving"} ${(transfer.progress * 100).toInt()}%"
        Transfer.Status.Complete -> if (outgoing) "Sent" else "Received"
        // A failure is labelled by its error code. A decline, a cancel or a revoked invite each
        // get their own word. A null error or any other code reads Failed.
        Transfer.Status.Failed -> when (transfer.error?.code) {
            TransferErr.Code.UserDecline -> "Declined"
            TransferErr.Code.UserCancel, TransferErr.Code.UserRevokeInvite -> "Cancelled"
            else -> "Failed"
        }
        Transfer.Status.Cancelled -> "Cancelled"
        Transfer.Status.Expired -> "Expired"
        Transfer.Status.Quarantined -> "Quarantined"
        else -> "Waiting"
    }
}

/** The grid's click: a running transfer asks whether to cancel it, a finished one opens its files. */
internal class TransferGridActions(
    private val cancelTransferId: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val navController: NavController,
    private val flavor: Flavor,
) : (Transfer) -> Unit {
    /**
     * A running transfer only sets the id that the cancellation dialog reads. handleTransferClick
     * is a suspend function, so opening a finished transfer runs in a coroutine on the given
     * scope.
     */
    override fun invoke(transfer: Transfer) {
        if (!transfer.isTerminal) {
            cancelTransferId.value = transfer.id
        } else {
            coroutineScope.launch { handleTransferClick(context, navController, transfer, flavor) }
        }
    }
}

/** The grid's long press: a running transfer asks whether to cancel it, a finished one whether to remove it. */
internal class TransferGridCallback(
    private val cancelTransferId: MutableState<String?>,
    private val removeTransferId: MutableState<String?>,
) : (Transfer) -> Unit {
    /**
     * Nothing is dispatched here. Each branch only sets an id, and the matching dialog does the
     * asking and the dispatching.
     */
    override fun invoke(transfer: Transfer) {
        if (!transfer.isTerminal) {
            cancelTransferId.value = transfer.id
        } else {
            removeTransferId.value = transfer.id
        }
    }
}

/**
 * The grid's footer while there are no transfers: a blank state, and a button for each permission
 * the app still lacks (storage only matters up to Android 9).
 */
@Composable
internal fun TransferGridEmptyContent(
    permissionState: NuancedPermissionState,
    secondaryPermissionState: NuancedPermissionState,
) {
    Column(verticalArrangement = Arrangement.spacedBy(32.dp)) {
        BlankStateLockup(
            title = "Nothing here yet",
            description = "Files you receive show up here.",
        )
        // Each permission gets its own lockup, shown only while that permission is not granted.
        if (!permissionState.granted) {
            BlankStateLockup(
                title = "Notifications are off",
                description = "Turn them on to know when someone sends you files.",
                buttonText = "Turn on notifications",
                onButtonClick = RequestPermissionLambda(permissionState),
            )
        }
        // Build.VERSION_CODES.P is API 28, so this storage prompt appears only on API 28 and
        // below.
        if (!secondaryPermissionState.granted && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            BlankStateLockup(
                title = "Storage access is off",
                description = "Allow it to save the files you receive.",
                buttonText = "Allow storage access",
                onButtonClick = RequestPermissionLambda(secondaryPermissionState),
            )
        }
    }
}
