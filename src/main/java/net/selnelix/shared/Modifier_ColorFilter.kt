/*
 * Wraps content drawing in an offscreen layer whose paint carries a colour-matrix filter, and
 * builds a matrix that blends between the identity and a luminance grayscale. The grayscale
 * factory's result is meant to be passed to the modifier.
 */
package net.selnelix.shared

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.ColorMatrixColorFilter
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.withSaveLayer

@Stable
fun Modifier.colorFilter(
    colorFilter: ColorMatrixColorFilter,
): Modifier {
    return drawWithCache {
        // The Paint is created inside the cache block, so it is rebuilt only when the cache is
        // invalidated, not on every frame.
        val paint = Paint().also { it.colorFilter = colorFilter }
        onDrawWithContent {
            drawIntoCanvas { canvas ->
                canvas.withSaveLayer(
                    bounds = size.toRect(),
                    paint = paint
                ) {
                    // Content is drawn into the saved layer, and the paint's filter applies when
                    // the layer is composited back onto the canvas.
                    this@onDrawWithContent.drawContent()
                }
            }
        }
    }
}

@Stable
fun ColorFilter.Companion.grayscale(fraction: Float): ColorMatrixColorFilter {
    // A fraction of 1 gives fractionInv 0, which yields the identity matrix. A fraction of 0 sets
    // every colour row to 0.213R+0.715G+0.072B, which is full gray. Alpha passes through
    // unchanged.
    val fractionInv = (1 - fraction)
    return ColorMatrixColorFilter(
        ColorMatrix(
            floatArrayOf(
                (0.213f * fractionInv) + fraction, (0.715f * fractionInv), (0.072f * fractionInv), 0f, 0f,
                (0.213f * fractionInv), (0.715f * fractionInv) + fraction, (0.072f * fractionInv), 0f, 0f,
                (0.213f * fractionInv), (0.715f * fractionInv), (0.072f * fractionInv) + fraction, 0f, 0f,
                0f, 0f, 0f, 1f, 0f
            )
        )
    )
}
