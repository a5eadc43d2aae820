/*
 * Describes one system bar's appearance, with dark icons by default when luminance exceeds 0.5.
 * For example, white at 1.0 gets dark icons.
 */
package net.selnelix.android.ui.util

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

data class SystemBarColors(
    val color: Color,
    val darkIcons: Boolean = color.luminance() > 0.5f,
    val navigationBarContrastEnforced: Boolean = true,
    val transformColorForLightContent: (Color) -> Color = BlackScrimmed,
)
