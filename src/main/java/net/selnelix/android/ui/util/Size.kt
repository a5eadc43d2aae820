/*
 * Geometry helpers for android.util.Size.
 */
package net.selnelix.android.ui.util

import android.util.Size
import kotlin.math.roundToInt

/**
 * Uses the smaller of the two ratios so both sides fit, e.g. 400x200 into 100x100 gives scale 0.25
 * and 100x50.
 */
fun Size.fitWithin(width: Int, height: Int): Size {
    val scale = minOf(width / this.width.toFloat(), height / this.height.toFloat())
    return Size(
        (scale * this.width).roundToInt(),
        (scale * this.height).roundToInt(),
    )
}

fun Size.aspectRatio(): Float = width / height.toFloat()
