package net.selnelix.shared

import androidx.compose.ui.graphics.Color

/** [color] with its alpha scaled by [alpha]: half of a 0.8-alpha colour is 0.4. */
fun withAlpha(alpha: Float, color: Color): Color = color.copy(alpha = color.alpha * alpha)
