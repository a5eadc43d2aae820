/*
 * Supplies the app's Core to composables and exposes its state as Compose state.
 */
package net.selnelix.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import net.selnelix.libblip.Core
import net.selnelix.libblip.frontend.State
import net.selnelix.libblip.logger

val LocalCore = compositionLocalOf<Core> { logger.fatal("Missing compositionLocal of type Core") }

val ProvidableCompositionLocal<Core>.coreState: State
    @Composable
    get() {
        // Recomposes the caller whenever the Core's state flow emits a new State.
        return LocalCore.current.state.collectAsState().value
    }
