/*
 * Adds the peer picker's rows to a selectable lazy list. The local peerRows helper turns a list of
 * peers into selectable rows whose clicks report the peer's id. In the Peers case it runs between
 * section headings and fixed helper rows. In the SearchResults case the search status decides
 * which blank state follows.
 */
package net.selnelix.android.ui.peerpicker

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.selnelix.android.ui.components.DropdownMenuItems
import net.selnelix.android.ui.components.Subheading
import net.selnelix.android.ui.list.AddDeviceListRow
import net.selnelix.android.ui.list.InvitePersonListRow
import net.selnelix.android.ui.list.PeerListRow
import net.selnelix.android.ui.list.SendToOtherPeopleListRow
import net.selnelix.android.ui.list.SendToYourDevicesListRow
import net.selnelix.android.ui.lockups.BlankStateLockup
import net.selnelix.libblip.Peer
import net.selnelix.libblip.PeerId
import net.selnelix.libblip.PeerPickerContent
import net.selnelix.libblip.frontend.Search
import net.selnelix.shared.SelectableLazyListScope

/**
 * The rows of a peer picker: the user's own devices and people, or the results of a search with
 * an invite row when no one is found and a reload when the search failed. A compact layout leaves
 * out the devices' secondary names. Without [onBlockUser] and [onRemovePeer] the rows have no menu.
 */
fun SelectableLazyListScope.AndroidPeerPickerListItems(
    peerContent: PeerPickerContent,
    useCompactLayout: Boolean,
    onBlockUser: ((PeerId) -> Unit)? = null,
    onReload: () -> Unit,
    onPeerSelect: (PeerId) -> Unit,
    onRemovePeer: ((PeerId) -> Unit)? = null,
) {
    // Rows are appended in the order the branches below call this; every row is selectable.
    fun peerRows(peers: List<Peer>) = addSelectableItems(
        itemCount = peers.size,
        contentType = { "peer" },
        isSelectable = { true },
    ) { index ->
        val peer = peers[index]
        PeerListRow(
            peer = peer,
            showDeviceName = !useCompactLayout,
            onClick = { onPeerSelect(peer.id) },
            menuContent = if (onBlockUser == null || onRemovePeer == null) null else { close ->
                // A device can only be removed; a person can also be blocked.
                val options = if (peer is Peer.User) mapOf("remove" to "Remove", "block" to "Block") else mapOf("remove" to "Remove")
                // The chosen key picks the action: "block" blocks, and any other key removes.
                DropdownMenuItems(options = options) { key ->
                    close()
                    // Both callbacks are non-null here, because menuContent is null whenever
                    // either of them is missing.
                    if (key == "block") onBlockUser(peer.id) else onRemovePeer(peer.id)
                }
            },
        )
    }

    when (peerContent) {
        is PeerPickerContent.Peers -> {
            item { Subheading(Modifier.padding(8.dp), text = "Your devices") }
            // The hint row shows only when no device besides the current one exists; a user whose
            // only device is this one sees it.
            if (peerContent.devices.none { !it.device.isCurrent }) {
                item { SendToYourDevicesListRow() }
            }
            // The current device never gets a row; with devices A (current) and B, only B is
            // listed.
            peerRows(peerContent.devices.filterNot { it.device.isCurrent })
            item { AddDeviceListRow() }

            item { Subheading(Modifier.padding(8.dp), text = "People") }
            // With no people, a hint row shows above the invite row.
            if (peerContent.people.isEmpty()) {
                item { SendToOtherPeopleListRow() }
            }
            peerRows(peerContent.people)
            item { InvitePersonListRow() }
        }

        is PeerPickerContent.SearchResults -> {
            // Results always come first, before any status row.
            peerRows(peerContent.results)
            // Any other status, or Done with results, adds nothing after the results.
            when {
                // Failed shows the reload state even when some results are listed above it.
                peerContent.status == Search.Status.Failed -> item {
                    BlankStateLockup(
                        modifier = Modifier.padding(24.dp),
                        title = "Search failed",
                        buttonText = "Reload",
                        onButtonClick = onReload,
                    )
                }

                // Done with no results puts the query in the message and offers an invite row.
                peerContent.status == Search.Status.Done && peerContent.results.isEmpty() -> {
                    item {
                        BlankStateLockup(
                            modifier = Modifier.padding(24.dp),
                            title = "No one found for “${peerContent.query}”",
                            description = "Invite them by email to send to them.",
                        )
                    }
                    item { InvitePersonListRow() }
                }
            }
        }
    }
}
