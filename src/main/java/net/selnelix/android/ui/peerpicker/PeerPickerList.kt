package net.selnelix.android.ui.peerpicker

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.imePadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.selnelix.libblip.PeerId
import net.selnelix.libblip.PeerPickerContent
import net.selnelix.shared.DisabledContentWithAppearance
import net.selnelix.shared.SelectionList

/**
 * The peer picker's list; dimmed and inert unless [allowSelection]. Choosing a peer calls
 * [onPeerSelect] with its id, and the reload of a failed search calls [onReload].
 *
 * @param bottomPadding The bottom system bar's height in dp, kept clear below the last row.
 */
@Composable
fun PeerPickerList(
    modifier: Modifier = Modifier,
    content: PeerPickerContent,
    allowSelection: Boolean,
    bottomPadding: Float,
    onPeerSelect: (PeerId) -> Unit,
    onReload: () -> Unit,
) {
    DisabledContentWithAppearance(disabled = !allowSelection) {
        SelectionList(
            modifier = modifier.imePadding(),
            contentPadding = PaddingValues(8.dp, 8.dp, 8.dp, (bottomPadding + 8).dp),
        ) {
            AndroidPeerPickerListItems(
                peerContent = content,
                useCompactLayout = true,
                onReload = onReload,
                onPeerSelect = onPeerSelect,
            )
        }
    }
}
