package net.selnelix.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

/** Runs [block] when the caller leaves the composition. */
@Composable
fun onDispose(block: () -> Unit) {
    DisposableEffect(Unit) { onDispose(block) }
}
