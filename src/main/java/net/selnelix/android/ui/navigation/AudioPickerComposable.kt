/*
 * Reads the requestId navigation argument as an Int and hands the back stack entry, plus a
 * NavResultWriter built from that id, to the wrapped content.
 */
package net.selnelix.android.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

class AudioPickerComposable(private val content: @Composable (entry: NavBackStackEntry, resultWriter: NavResultWriter<List<String>>) -> Unit) {
    @Composable
    operator fun invoke(
        scope: @Suppress("UNUSED_PARAMETER") AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // A missing or non-numeric requestId throws here.
        val requestId: Int = entry.arguments?.getString("requestId")?.toIntOrNull()!!
        content(entry, NavResultWriter(requestId))
    }
}
