/*
 * Passes the deviceId route argument, unchanged as a string, to the wrapped content together with
 * the entry.
 */
package net.selnelix.android.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

class SettingsDeviceComposable(private val content: @Composable (entry: NavBackStackEntry, deviceId: String) -> Unit) {
    @Composable
    operator fun invoke(
        scope: @Suppress("UNUSED_PARAMETER") AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // A missing deviceId throws NullPointerException.
        val deviceIdString: String = entry.arguments?.getString("deviceId")!!
        content(entry, deviceIdString)
    }
}
