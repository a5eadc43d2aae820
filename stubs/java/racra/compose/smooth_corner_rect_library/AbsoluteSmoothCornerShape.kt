// Stand-in for the smooth-corner shape library (racra.compose.smooth_corner_rect_library), which no
// registry serves: the constructor the app calls, drawn as a plain rounded rectangle (the
// smoothness values are taken and not used).
package racra.compose.smooth_corner_rect_library

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/** A rectangle with the given corner radii, top-left, top-right, bottom-right, bottom-left. */
class AbsoluteSmoothCornerShape(
    private val cornerRadiusTL: Dp,
    smoothnessAsPercentTL: Int,
    private val cornerRadiusTR: Dp,
    smoothnessAsPercentTR: Int,
    private val cornerRadiusBR: Dp,
    smoothnessAsPercentBR: Int,
    private val cornerRadiusBL: Dp,
    smoothnessAsPercentBL: Int,
) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        fun radius(dp: Dp) = with(density) { dp.toPx() }.coerceAtMost(size.minDimension / 2).let { CornerRadius(it) }
        return Outline.Rounded(
            RoundRect(
                left = 0f, top = 0f, right = size.width, bottom = size.height,
                topLeftCornerRadius = radius(cornerRadiusTL),
                topRightCornerRadius = radius(cornerRadiusTR),
                bottomRightCornerRadius = radius(cornerRadiusBR),
                bottomLeftCornerRadius = radius(cornerRadiusBL),
            )
        )
    }
}
