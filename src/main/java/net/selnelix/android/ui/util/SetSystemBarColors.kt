/*
 * Applies status and navigation bar colors while its content is composed and passes them down
 * through a composition local. Each call reads the enclosing pair before providing its own, and
 * restores that outer pair when it leaves composition, so nested calls stack and unwind in order.
 */
package net.selnelix.android.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * The default is transparent for both bars, with light icons because transparent has zero
 * luminance, so the outermost call restores this on disposal.
 */
val LocalSystemBarsColorTheme = compositionLocalOf { SystemBarsColorTheme(SystemBarColors(Color.Transparent), SystemBarColors(Color.Transparent)) }

// 30% black, laid over a bar color by BlackScrimmed
private val ScrimColor = Color(0f, 0f, 0f, 0.3f)
/**
 * For example, a white bar becomes a gray of about 70% brightness under the 30% black scrim.
 */
val BlackScrimmed: (Color) -> Color = { original -> ScrimColor.compositeOver(original) }

@Composable
fun WithSystemBarColors(
    statusBar: SystemBarColors,
    navigationBar: SystemBarColors,
    content: @Composable () -> Unit,
) {
    val systemUiController = rememberSystemUiController()
    // This is read before the CompositionLocalProvider below, so it holds the outer pair rather
    // than this call's own.
    val currentTheme = LocalSystemBarsColorTheme.current

    // Keyed on both inputs, so a change disposes the old effect, restoring the outer colors,
    // before the new ones are applied.
    DisposableEffect(statusBar, navigationBar) {
        systemUiController.setStatusBarColor(
            color = statusBar.color,
            darkIcons = statusBar.darkIcons,
            transformColorForLightContent = statusBar.transformColorForLightContent
        )
        systemUiController.setNavigationBarColor(
            navigationBar.color,
            navigationBar.darkIcons,
            navigationBar.navigationBarContrastEnforced,
            navigationBar.transformColorForLightContent
        )
        // This runs on leaving composition or on a key change and restores the pair captured when
        // the effect started.
        onDispose {
            systemUiController.setStatusBarColor(
                color = currentTheme.statusBar.color,
                darkIcons = currentTheme.statusBar.darkIcons,
                transformColorForLightContent = currentTheme.statusBar.transformColorForLightContent
            )
            systemUiController.setNavigationBarColor(
                currentTheme.navigationBar.color,
                currentTheme.navigationBar.darkIcons,
                currentTheme.navigationBar.navigationBarContrastEnforced,
                currentTheme.navigationBar.transformColorForLightContent
            )
        }
    }

    CompositionLocalProvider(
        LocalSystemBarsColorTheme provides SystemBarsColorTheme(
            statusBar = statusBar,
            navigationBar = navigationBar
        )
    ) {
        content()
    }
}
