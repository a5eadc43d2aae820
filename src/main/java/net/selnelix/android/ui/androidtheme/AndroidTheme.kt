/*
 * Wraps composable content in the app's theme, choosing a light or dark color set from
 * isLightTheme() and deriving everything else from that choice. The first overload builds two text
 * styles and provides colors, styles, an avatar theme and a ripple color through composition
 * locals. It then makes both system bars transparent and installs a MaterialTheme with new
 * background, surface and corner shapes. The second overload provides LocalLightDarkTheme first
 * and then calls the first inside that scope.
 */
package net.selnelix.android.ui.androidtheme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import net.selnelix.android.ui.util.SystemBarColors
import net.selnelix.android.ui.util.WithSystemBarColors
import net.selnelix.shared.LightDarkTheme
import net.selnelix.shared.LocalAvatarTheme
import net.selnelix.shared.LocalLightDarkTheme
import net.selnelix.shared.isLightTheme

/**
 * Provides the app's colors, text styles, avatar and ripple themes, system bar colors
 * and Material theme to [content].
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
public fun AndroidTheme(content: @Composable () -> Unit) {
    // Read once per composition and reused for the color choice and as the remember key for both
    // bar colors.
    val isLightTheme = isLightTheme()

    val colors = when (isLightTheme) {
        true -> LightColors
        false -> DarkColors
    }

    // Both styles share color, size and font; display is bold and tighter. Line heights in em
    // scale with font size, so a 20sp font gets 23sp lines in display and 29sp in body text.
    val styles = AndroidTextStyles(
        display = TextStyle(
            color = colors.textColor,
            letterSpacing = TextUnit.Unspecified,
            fontSize = defaultFontSize,
            fontFamily = manrope,
            fontWeight = FontWeight.Bold,
            lineHeight = 1.15.em,
            lineBreak = LineBreak.Heading,
        ),
        defaultStyle = TextStyle(
            color = colors.textColor,
            letterSpacing = TextUnit.Unspecified,
            fontSize = defaultFontSize,
            fontFamily = manrope,
            lineHeight = 1.45.em,
            lineBreak = LineBreak.Paragraph,
        ),
    )

    // Ripple, colors, styles and avatar theme are provided outside MaterialTheme, so they are
    // visible to everything below, including the bar color wrapper.
    CompositionLocalProvider(
        LocalAndroidColors provides colors,
        LocalAndroidTextStyles provides styles,
        LocalAvatarTheme provides AndroidAvatarTheme(
            colors = colors.avatarColor,
        ),
        LocalRippleConfiguration provides RippleConfiguration(color = colors.rippleColor),
    ) {
        WithSystemBarColors(
            statusBar = remember(isLightTheme) {
                SystemBarColors(
                    color = Color.Transparent,
                    darkIcons = isLightTheme,
                )
            },
            navigationBar = remember(isLightTheme) {
                SystemBarColors(
                    color = Color.Transparent,
                    darkIcons = isLightTheme,
                )
            },
        ) {
            // Starts from the Material colors already in scope and replaces only background and
            // surface, so every other Material color passes through unchanged.
            val materialColors = MaterialTheme.colors.copy(
                background = colors.background,
                surface = colors.background,
            )

            MaterialTheme(
                colors = materialColors,
                shapes = MaterialTheme.shapes.copy(
                    small = RoundedCornerShape(12.dp),
                    medium = RoundedCornerShape(16.dp),
                    large = RoundedCornerShape(20.dp),
                ),
            ) {
                // MaterialTheme provides its own LocalRippleTheme to its content, so the custom
                // ripple is provided again here.
                CompositionLocalProvider(
                    LocalRippleConfiguration provides RippleConfiguration(color = colors.rippleColor),
                ) {
                    content()
                }
            }
        }
    }
}

/**
 * Applies [AndroidTheme] with the given [lightDarkTheme] provided to its content.
 */
@Composable
public fun AndroidTheme(
    lightDarkTheme: LightDarkTheme,
    content: @Composable () -> Unit,
) {
    // The value is provided before delegating, so the inner AndroidTheme and its content compose
    // inside this scope.
    CompositionLocalProvider(LocalLightDarkTheme provides lightDarkTheme) {
        AndroidTheme(content = content)
    }
}
