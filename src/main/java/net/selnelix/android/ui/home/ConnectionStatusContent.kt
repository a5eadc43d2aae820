/*
 * Shows the messaging connection status from the shared frontend State in a centered
 * ConnectionStatusHUD.
 */
package net.selnelix.android.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import net.selnelix.libblip.frontend.State
import net.selnelix.libblip.logger

class ConnectionStatusContent(private val state: State) {
    @Composable
    operator fun invoke(): Unit {
        Box(contentAlignment = Alignment.Center) {
            // If messaging or its status is null, the elvis fallback calls logger.fatal instead of
            // using a status.
            val status = (state.messaging?.status) ?: logger.fatal("state missing messaging")

            ConnectionStatusHUD(status = status)
        }
    }
}
