/*
 * Navigates to the route "peer/" plus the peer id's string form, and can be passed as a plain
 * (PeerId) -> Unit callback.
 */
package net.selnelix.android.ui.home

import androidx.navigation.NavController
import net.selnelix.libblip.PeerId
import net.selnelix.libblip.asString

internal class PeerNavigator(
    private val navController: NavController,
) : (PeerId) -> Unit {
    override fun invoke(peerId: PeerId) {
        navController.navigate(route = "peer/${peerId.asString()}")
    }
}
