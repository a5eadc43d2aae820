package net.selnelix.android.ui.home

import android.content.Context
import android.net.Uri
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import net.selnelix.android.FlavorAndroid
import net.selnelix.android.filetypes.fileTypeOf
import net.selnelix.android.intents.OutboundIntent
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.navigation.Screens
import net.selnelix.android.ui.util.localSystemBarsMetrics
import net.selnelix.libblip.FileType
import net.selnelix.libblip.Flavor
import net.selnelix.libblip.logger
import net.selnelix.libblip.openableLocations
import net.selnelix.libblip.peerFor
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.shared.LocalState
import net.selnelix.shared.currentValue
import net.selnelix.shared.outsetParent

@Composable
fun TransferGrid(
    modifier: Modifier = Modifier,
    header: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    transfers: List<Transfer>,
    onClick: (Transfer) -> Unit = {},
    onLongClick: (Transfer) -> Unit = {},
) {
    val localState = LocalState.currentValue()
    // The footer only appears when the caller supplies one and there are no transfers. In that
    // case the footer, not the grid, takes the bottom system-bar padding.
    val hasFooter = footer != null && transfers.isEmpty()
    Column {
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 160.dp),
            modifier = modifier
                .background(LocalAndroidColors.current.background)
                .fillMaxSize(),
            contentPadding = PaddingValues(
                start = 24.dp,
                end = 24.dp,
                top = 0.dp,
                bottom = if (hasFooter) { 0.dp } else { localSystemBarsMetrics.current.bottom.dp }),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // Add the header if the caller did
            if (header != null) {
                // maxCurrentLineSpan makes the header fill a whole row, however many adaptive
                // columns fit.
                item(span = { GridItemSpan(maxCurrentLineSpan) }) {
                    Box(
                        modifier = Modifier.outsetParent(24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        header()
                    }
                }
            }

            // The subheading is always added, even when the transfer list is empty.
            item(span = { GridItemSpan(maxCurrentLineSpan) }) {
                TransferGridSubheading()
            }

            // Keying by id lets animateItem follow a transfer as it moves. Ids must be unique,
            // because the lazy grid rejects duplicate keys.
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
                // This is remembered inside the item's scope, so each keyed transfer keeps its own
                // interaction source.
                val clickSource = remember { MutableInteractionSource() }
                // peer stays null until localState.users is loaded. Only after that does a
                // transfer without a peerId reach logger.fatal.
                TransferGridCell(
                    modifier = modifier.combinedClickable(
                        interactionSource = clickSource,
                        indication = rememberRipple(bounded = true),
                        onClick = { onClick(transfer) },
                        onLongClick = { onLongClick(transfer) }
                    ),
                    transfer = transfer,
                    peer = localState.users?.let { users ->
                        peerFor(
                            identities = users,
                            peerId = transfer.peerId ?: logger.fatal("transfer missing peer_id")
                        )
                    }
                )
            }
        }
        // The footer sits below the grid in the Column and carries the bottom inset itself.
        if (hasFooter) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(LocalAndroidColors.current.background)
                    .padding(horizontal = 64.dp)
                    .padding(bottom = localSystemBarsMetrics.current.bottom.dp),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .fillMaxHeight(0.90f),
                    contentAlignment = Alignment.Center,
                ) {
                    // hasFooter implies footer is non-null.
                    footer!!()
                }
            }
        }
    }
}

suspend fun handleTransferClick(
    context: Context,
    navController: NavController,
    transfer: Transfer,
    flavor: Flavor,
) {
    // flavor must be a FlavorAndroid, or this cast throws.
    val locations = openableLocations(
        filesDir = (flavor as FlavorAndroid).filesDir,
        transfer = transfer
    ).map {
        Uri.parse(it)
    }

    // With no openable location, a click does nothing.
    if (locations.isEmpty()) {
        return
    }

    // Several locations always open in the gallery, whatever their file types.
    if (locations.count() > 1) {
        navController.navigate(Screens.Gallery.toRoute(locations))
        return
    }

    val location = locations.first()

    // A single image, video or audio file opens in the gallery. Any other type is handed to
    // OutboundIntent.
    when (FileType.fileTypeOf(context, location)) {
        FileType.Image,
        FileType.Video,
        FileType.Audio -> {
            navController.navigate(Screens.Gallery.toRoute(listOf(location)))
        }
        else -> {
            OutboundIntent.open(context, location)
        }
    }
}
