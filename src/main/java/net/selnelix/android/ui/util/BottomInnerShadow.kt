/*
 * Supplies a modifier that paints a bottom fade as a background brush; the brush is cached per
 * pixel height and color, and it builds its gradient shader from the element's measured size.
 */
package net.selnelix.android.ui.util

import android.graphics.Shader
import androidx.compose.foundation.background
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import net.selnelix.shared.withAlpha

// Draws a vertical gradient over the bottom `height` of the element, fading from transparent to `color`.
fun Modifier.bottomInnerShadow(color: Color, height: Dp) = composed {
    val heightPx = LocalDensity.current.run { height.toPx() }
    // Keyed on pixel height and color, so a density or color change rebuilds the brush.
    val shaderBrush = remember(heightPx, color) { InnerShadowBrush(heightPx, color) }
    background(shaderBrush)
}

private class InnerShadowBrush(
    val height: Float,
    val color: Color,
): ShaderBrush() {
    override fun createShader(size: Size): Shader {
        val colors = listOf(withAlpha(0f, color), withAlpha(.5f, color), color)
        val stops = listOf(0f, .6f, 1f)
        // The band starts `height` pixels above the bottom edge: a 200px box with a 40px shadow
        // gets a gradient from y 160 to 200, and the first stop's color is clamped above that.
        val topY = size.height - height
        return LinearGradientShader(Offset(0f, topY), Offset(0f, size.height), colors, stops)
    }
}
