/*
 * Builds a tinted shadow from the content's own alpha. A second copy of the content is shifted by
 * the offsets, redrawn through a color matrix that swaps its colors for one tint, blurred, and
 * then the real content is composed above it in the same Box. A padding band of offset plus blur
 * radius surrounds the shadow copy so the blur has room to spread.
 */
package net.selnelix.shared

import android.os.Build
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * Draws a blurred copy of [content], tinted with [color], behind the content as a shadow.
 * Without blur support (below API 31) or with a transparent color only the content is drawn.
 */

@Composable
fun AlphaMaskShadow(
    modifier: Modifier = Modifier,
    color: Color = Color.Black,
    blurRadius: Dp = 0.dp,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    content: @Composable () -> Unit,
) {
    // Remembered once per composition, and blur effects need API 31 (S), so older versions skip
    // the shadow entirely.
    val supportsBlur = remember {
        BlurEffect(0f, 0f, TileMode.Clamp)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    // The shadow layer is expanded around the content so the blur fits inside it
    val horizontalPadding = abs(offsetX.value) + blurRadius.value
    // The band is symmetric whatever the offset direction, e.g. offsetY of -4.dp and a blurRadius
    // of 8.dp give 12.dp at both top and bottom.
    val verticalPadding = abs(offsetY.value) + blurRadius.value

    val paddingValues = PaddingValues(
        start = horizontalPadding.dp,
        top = verticalPadding.dp,
        end = horizontalPadding.dp,
        bottom = verticalPadding.dp
    )

    Box(modifier) {
        if (supportsBlur && color != Color.Transparent) {
            // Keyed on color, so the draw lambda, and the modifier holding it, are reused while
            // the tint is unchanged.
            val drawWithContentBlock: ContentDrawScope.() -> Unit = remember(color) {
                {
                    // Zeroes the content's RGB, adds the tint's channels on the 0 to 255 offset
                    // scale, and multiplies source alpha by the tint's alpha, e.g. a tint alpha of
                    // 0.5 halves every pixel's opacity, so the shadow keeps the content's shape.
                    val matrix: FloatArray = floatArrayOf(
                        0f, 0f, 0f, 0f, color.red * 255,
                        0f, 0f, 0f, 0f, color.green * 255,
                        0f, 0f, 0f, 0f, color.blue * 255,
                        0f, 0f, 0f, color.alpha, 0f
                    )

                    val paint = Paint().also {
                        it.colorFilter = ColorFilter.colorMatrix(ColorMatrix(matrix))
                    }

                    drawIntoCanvas {
                        // The layer paint filters everything drawn until restore, and try/finally
                        // keeps the canvas save stack balanced if drawing throws.
                        it.saveLayer(size.toRect(), paint)
                        try {
                            drawContent()
                        } finally {
                            it.restore()
                        }
                    }
                }
            }

            // Modifier order matters: the offset shifts the whole shadow, outset and the inner
            // padding use the same values so the content keeps its size, and the tint and the blur
            // act on the enlarged area. Unbounded edges let the blur fade past the bounds instead
            // of being clipped.
            Box(
                modifier = Modifier
                    .offset(offsetX, offsetY)
                    .outset(paddingValues)
                    .drawWithContent(drawWithContentBlock)
                    .blur(blurRadius, BlurredEdgeTreatment.Unbounded)
                    .padding(paddingValues)
            ) {
                // This copy only feeds the shadow layer and is never shown in its own colors.
                content()
            }
        }
        // Composed after the shadow Box so it sits on top, and it is the only content when no
        // shadow is drawn.
        content()
    }
}
