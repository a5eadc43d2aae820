package net.selnelix.shared

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlin.math.max

fun Modifier.outset(padding: PaddingValues): Modifier =
    layout { measurable, constraints ->
        val horizontal = (padding.calculateLeftPadding(layoutDirection) +
                padding.calculateRightPadding(layoutDirection)).roundToPx()
        // Top and bottom do not depend on layout direction.
        val vertical = (padding.calculateTopPadding() + padding.calculateBottomPadding()).roundToPx()
        // Grow the bounded constraints by the padding so the content may exceed this container.
        val placeable =
            measurable.measure(
                Constraints(
                    minWidth = if (constraints.minWidth != Constraints.Infinity)
                        constraints.minWidth + horizontal else constraints.minWidth,
                    maxWidth = if (constraints.maxWidth != Constraints.Infinity)
                        constraints.maxWidth + horizontal else constraints.maxWidth,
                    minHeight = if (constraints.minHeight != Constraints.Infinity)
                        constraints.minHeight + vertical else constraints.minHeight,
                    maxHeight = if (constraints.maxHeight != Constraints.Infinity)
                        constraints.maxHeight + vertical else constraints.maxHeight
                )
            )
        // The final measure size of this container is the content size inset by
        // the padding.
        val width =
            max(
                0,
                placeable.width - horizontal
            )
        // Clamped at zero when the content is narrower or shorter than the padding.
        val height =
            max(
                0,
                placeable.height - vertical
            )

        layout(width, height) {
            // For example, a max width of 300 with 16px left and right padding measures the
            // content up to 332, reports 300, and places it at x = -16, so it spills 16px past
            // each side.
            placeable.place(
                -padding.calculateLeftPadding(layoutDirection).roundToPx(),
                -padding.calculateTopPadding().roundToPx())
        }
    }

/**
 * Widens the element by [horizontal] on each side, past its parent's padding (e.g. a divider
 * that runs to the edges of a padded row). Only horizontal: a vertical outset would collapse a
 * hairline.
 */
fun Modifier.outsetParent(horizontal: Dp): Modifier = outset(PaddingValues(horizontal = horizontal))
