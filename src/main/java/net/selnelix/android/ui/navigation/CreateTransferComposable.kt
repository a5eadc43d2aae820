/*
 * Unpacks the CreateTransfer route's arguments and passes the entry, transfer id and share-intent
 * flag to the wrapped content.
 */
package net.selnelix.android.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

class CreateTransferComposable(private val content: @Composable (NavBackStackEntry, String, Boolean) -> Unit) {
    @Composable
    operator fun invoke(scope: @Suppress("UNUSED_PARAMETER") AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle throws IllegalStateException, and a missing transferId throws
        // IllegalArgumentException.
        val arguments = checkNotNull(entry.arguments) { "missing arguments" }
        val transferId = requireNotNull(arguments.getString("transferId"))
        // If the key is absent, getBoolean returns false.
        val isFromShareIntent = arguments.getBoolean("isFromShareIntent")

        content(entry, transferId, isFromShareIntent)
    }
}
