/*
 * Turns the light/dark preference supplied through a composition local, System by default, into
 * one light-or-dark answer for composables.
 */
package net.selnelix.shared

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration

/** Light or dark colours, or whatever the device's night mode says. */
enum class LightDarkTheme { System, Light, Dark }

val LocalLightDarkTheme = compositionLocalOf { LightDarkTheme.System }

@Composable
fun isLightTheme(): Boolean {
    val isDark = when (LocalLightDarkTheme.current) {
        // Reads the night bits of uiMode: UI_MODE_NIGHT_YES means dark, while UI_MODE_NIGHT_NO or
        // UNDEFINED count as light.
        LightDarkTheme.System ->
            (LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        LightDarkTheme.Light -> false
        LightDarkTheme.Dark -> true
    }
    return !isDark
}
