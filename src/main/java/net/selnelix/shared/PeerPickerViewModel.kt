package net.selnelix.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import java.util.UUID
import net.selnelix.libblip.PeerPickerViewModel

/** A peer picker with a search of its own, abandoned when the caller leaves the composition. */
@Composable
fun rememberPeerPickerViewModel(): PeerPickerViewModel {
    val core = LocalCore.current
    val model = remember(core) { PeerPickerViewModel(core, UUID.randomUUID().toString()) }
    DisposableEffect(model) {
        onDispose { model.abandonSearch() }
    }
    return model
}
