/*
 * Measures the child with unbounded constraints at its natural size. It then reports a size scaled
 * uniformly to fit the maximum constraints, keeping the aspect ratio. The child is placed with a
 * scaling layer, so it is drawn at that reduced or enlarged size.
 */
package net.selnelix.shared

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.round
import androidx.compose.ui.unit.toSize
import kotlin.math.min
import kotlin.math.roundToInt

fun Modifier.Companion.scaleContent(): Modifier {
    return layout { measurable, constraints ->
        val placeable = measurable.measure(Constraints())
        // A zero dimension would divide by zero below, so the minimum constraints are reported
        // instead.
        if (placeable.width == 0 || placeable.height == 0) {
            layout(constraints.minWidth, constraints.minHeight) { }
        } else {
            val size = IntSize(constraints.maxWidth, constraints.maxHeight).toSize()
            val textureSize = Size(placeable.width.toFloat(), placeable.height.toFloat())

            // Taking the smaller ratio makes both sides fit. For example, a 400x100 child in a
            // 200x100 maximum gives min(0.5, 1) = 0.5, for a scaled size of 200x50.
            val scale = min(size.width / textureSize.width, size.height / textureSize.height)

            val scaledSize = Size(textureSize.width * scale, textureSize.height * scale)

            layout(scaledSize.width.roundToInt(), scaledSize.height.roundToInt()) {
                // The layer scales about its centre, so the unscaled child is shifted by half the
                // size difference. For example, x = (200-400)/2 = -100 puts the 400-wide child's
                // centre at 100, and scaling it by 0.5 spans 0 to 200.
                val topLeft = Offset(
                    x = (scaledSize.width - textureSize.width) / 2,
                    y = (scaledSize.height - textureSize.height) / 2
                )
                placeable.placeWithLayer(topLeft.round(), layerBlock = {
                    scaleX = scale
                    scaleY = scale
                })
            }
        }
    }
}
