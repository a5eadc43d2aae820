/*
 * Opens a content picker for one peer and sends what is picked to that peer as a transfer started
 * from the home peer tray. Each call launches its own coroutine in the given scope.
 */
package net.selnelix.android.ui.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.selnelix.android.ui.util.UmbrellaContentPickerType
import net.selnelix.libblip.PeerId
import net.selnelix.libblip.dispatch

internal class PeerContentLoader(
    private val scope: CoroutineScope,
    private val contentPicker: suspend (UmbrellaContentPickerType) -> List<*>,
    private val onPeerSelected: (PeerId) -> Unit
) : (PeerId, UmbrellaContentPickerType) -> Unit {
    override fun invoke(peerId: PeerId, pickerContentType: UmbrellaContentPickerType) {
        scope.launch {
            val picked = contentPicker(pickerContentType)
            // An empty pick skips dispatch entirely, so onPeerSelected is not passed on and no
            // transfer starts.
            if (picked.isNotEmpty()) {
                dispatch(
                    peerSelector = onPeerSelected,
                    peerId = peerId,
                    uris = picked,
                    shouldStartPeerTransfer = true,
                    selectedLocation = "home_peer_tray",
                )
            }
        }
    }
}
