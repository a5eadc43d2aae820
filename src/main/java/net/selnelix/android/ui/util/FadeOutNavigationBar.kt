/*
 * Draws the caller's content full-screen and lays a bottom strip in the given color over it, so
 * content under the navigation bar blends into it. The strip's height follows the bottom inset in
 * LocalSystemBarsMetrics.
 */
package net.selnelix.android.ui.util

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.shared.withAlpha

@Composable
fun FadeOutNavigationBar(
    color: Color = LocalAndroidColors.current.background,
    content: @Composable () -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Content is emitted first so the scrim box, declared later in the same Box, draws on top
        // of it.
        content()
        // Scrim behind the navigation bar, fading in from transparent towards the bottom
        val height = (LocalSystemBarsMetrics.current.bottom * 1.75f).dp
        // Height is the bottom inset times 1.75 read as dp, e.g. 48 gives 84 dp. An infinite end y
        // makes the gradient vertical across the strip's own height. Alpha climbs to 0.7 at 80%
        // and holds there to the bottom edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .height(height)
                .background(
                    Brush.linearGradient(
                        0f to withAlpha(0f, color),
                        0.8f to withAlpha(0.7f, color),
                        end = Offset(0f, Float.POSITIVE_INFINITY)
                    )
                )
        )
    }
}
