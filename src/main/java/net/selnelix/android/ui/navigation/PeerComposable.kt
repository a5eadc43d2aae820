/*
 * Extracts the peerId route argument, parses it with peerIdFromString and passes the resulting
 * PeerId with the entry to the wrapped content.
 */
package net.selnelix.android.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import net.selnelix.libblip.PeerId
import net.selnelix.libblip.peerIdFromString

class PeerComposable(private val content: @Composable (entry: NavBackStackEntry, peerId: PeerId) -> Unit) {
    @Composable
    operator fun invoke(
        scope: @Suppress("UNUSED_PARAMETER") AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Throws NullPointerException if the argument is missing; parsing failures are left to
        // peerIdFromString.
        val peerIdString: String = entry.arguments?.getString("peerId")!!
        val peerId = peerIdFromString(peerIdString)
        content(entry, peerId)
    }
}
