package net.selnelix.shared

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer

/**
 * Draws [color] as foreground, adherent to the mask of the content of the receiver [Modifier]. In contrast to [colorFilter],
 * this will always draw the [color].
 */
@Stable
fun Modifier.foreground(
    color: Color,
): Modifier {
    val brush = SolidColor(color)
    val blendMode = BlendMode.SrcIn
    // Offscreen compositing makes SrcIn blend only against this content rather than whatever is
    // already drawn behind it.
    return this
        .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
        .drawWithContent {
            drawContent()
            // SrcIn keeps the color only where the content has alpha.
            drawRect(brush, blendMode = blendMode)
        }
}
