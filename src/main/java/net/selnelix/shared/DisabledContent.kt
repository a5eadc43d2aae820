/*
 * Marks a subtree as disabled. DisabledContent publishes the flag through LocalContentDisabled,
 * passes its inverse to FocusBlocker and lays an input-blocking overlay over the content.
 * DisabledContentWithAppearance adds an animated fade and greyscale to the modifier it hands to
 * that same wrapper.
 */
package net.selnelix.shared

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer

/**
 * Code that is not inside any DisabledContent reads false, so content counts as enabled by
 * default.
 */
val LocalContentDisabled = compositionLocalOf { false }

@Composable
fun DisabledContent(
    modifier: Modifier = Modifier,
    disabled: Boolean,
    content: @Composable () -> Unit,
) {
    // FocusBlocker receives the enabled state, which is the inverse of disabled, and the caller's
    // modifier, so that modifier is not applied to content directly.
    FocusBlocker(modifier, !disabled) {
        CompositionLocalProvider(LocalContentDisabled provides disabled) {
            content()
        }
        // Overlay covering the content that swallows pointer input while disabled
        // Declared after content so it sits above it, and matchParentSize spans the content
        // without affecting layout size.
        Box(Modifier.matchParentSize().disablePointerInput(disabled))
    }
}

@Composable
fun DisabledContentWithAppearance(
    modifier: Modifier = Modifier,
    disabled: Boolean,
    content: @Composable () -> Unit,
) {
    // Both values animate, so toggling disabled fades between the two states. Disabled targets 30%
    // alpha and a greyscale argument of 0.5.
    val opacityMod by animateFloatAsState(targetValue = if (disabled) 0.3f else 1f, label = "")
    val greyscaleMod by animateFloatAsState(targetValue = if (disabled) 0.5f else 1f, label = "")
    DisabledContent(
        modifier =
            modifier
                .graphicsLayer { alpha = opacityMod }
                .let {
                    // The filter is attached only while the animated value is below 1, so fully
                    // enabled content carries no colour filter. After re-enabling, the filter is
                    // dropped once the animation reaches exactly 1.
                    if (greyscaleMod < 1f) {
                        it.colorFilter(ColorFilter.grayscale(greyscaleMod))
                    } else {
                        it
                    }
                },
        disabled = disabled,
        content = content,
    )
}
