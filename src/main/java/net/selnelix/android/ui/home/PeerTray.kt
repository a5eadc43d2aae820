package net.selnelix.android.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.selnelix.android.R
import net.selnelix.android.ui.components.DropdownMenuItemContent
import net.selnelix.android.ui.components.MaxRowGrid
import net.selnelix.android.ui.util.UmbrellaContentPickerType
import net.selnelix.libblip.Peer
import net.selnelix.libblip.PeerId
import net.selnelix.libblip.PeerPickerContent
import net.selnelix.libblip.PeerPickerViewModel
import net.selnelix.shared.LocalAvatarTheme

/**
 * The home screen's peers: the user's other devices, then the people they send to. A help cell
 * stands in for each group while it is empty. A tap opens the peer's screen; a long press opens
 * its menu (send photos, files, a camera photo or audio; remove; block a person).
 */
@Composable
fun PeerTray(
    modifier: Modifier = Modifier,
    model: PeerPickerViewModel,
    onNavigate: (PeerId) -> Unit,
    onSelected: (PeerId, UmbrellaContentPickerType) -> Unit,
    onHelp: () -> Unit,
    onOpenSearch: () -> Unit,
) {
    // While a search is typed the content holds its results, so the tray shows only its help cells.
    val peers = model.content.collectAsState().value as? PeerPickerContent.Peers
    val devices = peers?.devices.orEmpty().filterNot { it.device.isCurrent }
    val people = peers?.people.orEmpty()
    val items = buildList {
        devices.forEach { add(PeerTrayItem.Peer(it)) }
        if (devices.isEmpty()) add(PeerTrayItem.HelpSendToYourDevices)
        people.forEach { add(PeerTrayItem.Peer(it)) }
        if (people.isEmpty()) add(PeerTrayItem.HelpSendToOtherPeople)
    }
    MaxRowGrid(
        modifier = modifier,
        items = items,
        maxRows = 2,
        minItemWidth = 72.dp,
        spacing = 4.dp,
        placeholder = peerTrayCellsLambda,
    ) { item ->
        when (item) {
            PeerTrayItem.HelpSendToYourDevices -> PeerTrayOnboardingCell(
                icon = LocalAvatarTheme.current.icons.yourDevices,
                badge = ImageVector.vectorResource(R.drawable.ic_peergrid_add),
                label = stringResource(R.string.list__send_to_devices__text),
                onClick = onHelp,
            )
            PeerTrayItem.HelpSendToOtherPeople -> PeerTrayOnboardingCell(
                icon = LocalAvatarTheme.current.icons.otherPeople,
                badge = ImageVector.vectorResource(R.drawable.ic_peergrid_email),
                label = stringResource(R.string.list__send_to_other__text),
                onClick = onOpenSearch,
            )
            is PeerTrayItem.Peer -> PeerTrayPeerMenuCell(item.peer, model, onNavigate, onSelected)
        }
    }
}

@Composable
private fun PeerTrayPeerMenuCell(
    peer: Peer,
    model: PeerPickerViewModel,
    onNavigate: (PeerId) -> Unit,
    onSelected: (PeerId, UmbrellaContentPickerType) -> Unit,
) {
    val menuOpen = remember { mutableStateOf(false) }
    // Every item closes the menu before it acts.
    val item: (() -> Unit) -> () -> Unit = { action -> { menuOpen.value = false; action() } }
    Box {
        PeerTrayPeerCell(
            peer = peer,
            selected = menuOpen.value,
            onClick = { onNavigate(peer.id) },
            onLongClick = { menuOpen.value = true },
        )
        DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
            DropdownMenuItem(onClick = item { onSelected(peer.id, UmbrellaContentPickerType.PhotosAndVideos) }, content = peerSendPhotosItemLambda)
            DropdownMenuItem(onClick = item { onSelected(peer.id, UmbrellaContentPickerType.Files) }, content = peerSendFilesItemLambda)
            DropdownMenuItem(onClick = item { onSelected(peer.id, UmbrellaContentPickerType.Camera) }, content = peerCapturePhotoItemLambda)
            DropdownMenuItem(onClick = item { onSelected(peer.id, UmbrellaContentPickerType.Audio) }, content = peerSendAudioItemLambda)
            DropdownMenuItem(onClick = item { model.removePeer(peer.id) }, content = peerRemoveItemLambda)
            // Blocking applies to people; a device is one of the user's own.
            if (peer is Peer.User) {
                DropdownMenuItem(onClick = item { model.blockUser(peer.id) }, content = peerBlockItemLambda)
            }
        }
    }
}

/** Cached `@Composable () -> Unit` showing the placeholder peer cell. */
internal val peerTrayCellsLambda: @Composable () -> Unit = { PeerTrayPlaceholderCell() }

/** Cached `@Composable RowScope.() -> Unit` for the "Send photos" item. */
internal val peerSendPhotosItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Send photos") }

/** Cached `@Composable RowScope.() -> Unit` for the "Send files" item. */
internal val peerSendFilesItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Send files") }

/** Cached `@Composable RowScope.() -> Unit` for the "Capture photo" item. */
internal val peerCapturePhotoItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Capture photo") }

/** Cached `@Composable RowScope.() -> Unit` for the "Send audio" item. */
internal val peerSendAudioItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Send audio") }

/** Cached `@Composable RowScope.() -> Unit` for the "Remove" item. */
internal val peerRemoveItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Remove") }

/** Cached `@Composable RowScope.() -> Unit` for the "Block" item. */
internal val peerBlockItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Block") }
