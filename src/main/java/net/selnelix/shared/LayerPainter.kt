/*
 * Draws painters stacked in order, the first at the bottom and each stretched to the full draw
 * size.
 */
package net.selnelix.shared

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter

class LayerPainter(
    vararg val layers: Painter,
) : Painter() {
    /**
     * Only the first layer sets the size; with no layers it is Size.Unspecified.
     */
    override val intrinsicSize: Size
        get() = layers.firstOrNull()?.intrinsicSize ?: Size.Unspecified

    override fun DrawScope.onDraw() {
        layers.forEach { layer ->
            with(layer) { draw(size) }
        }
    }
}
