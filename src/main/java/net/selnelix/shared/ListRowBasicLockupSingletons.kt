package net.selnelix.shared

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable

/**
 * Shared empty composables, so call sites reuse one lambda instance.
 */
internal object ListRowBasicLockupSingletons {
    // Empty slot content.
    val empty: @Composable () -> Unit = {}

    // Empty box used as placeholder content.
    val emptyBox: @Composable () -> Unit = { Box {} }
}
