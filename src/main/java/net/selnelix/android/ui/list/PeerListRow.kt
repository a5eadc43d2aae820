/*
 * Renders one peer as a list row with its avatar, display name and a subtitle chosen by peer kind.
 * A long press can open an optional dropdown menu whose open flag lives in remembered state.
 */
package net.selnelix.android.ui.list

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.selnelix.libblip.Peer
import net.selnelix.libblip.description
import net.selnelix.libblip.displayName
import net.selnelix.libblip.secondaryName
import net.selnelix.shared.Avatar

@Composable
fun PeerListRow(
    modifier: Modifier = Modifier,
    peer: Peer,
    showDeviceName: Boolean = false,
    onClick: () -> Unit,
    menuContent: (@Composable ColumnScope.(() -> Unit) -> Unit)? = null
) {
    // The long-click handler, the menu's dismiss callback and the close lambda given to
    // menuContent all share this flag.
    val menuExpanded = remember { mutableStateOf(false) }
    ListRow(
        modifier = modifier,
        leading = { Avatar(Modifier.size(60.dp), peer = peer) },
        onClick = onClick,
        onLongClick = { menuExpanded.value = true },
    ) {
        val headline: String = peer.displayName()
        // Users always get their description as the subtitle. Devices get their secondary name
        // only when showDeviceName is true, and otherwise no subtitle.
        val supporting: String? = when (peer) {
            is Peer.User -> peer.user.description()
            is Peer.Device -> if (showDeviceName) peer.secondaryName() else null
        }
        ListRowText(title = headline, subtitle = supporting)

        if (menuContent != null) {
            DropdownMenu(menuExpanded.value, { menuExpanded.value = false }) {
                // The lambda passed in closes the menu, so menu items can dismiss it after acting.
                menuContent { menuExpanded.value = false }
            }
        }
    }
}
