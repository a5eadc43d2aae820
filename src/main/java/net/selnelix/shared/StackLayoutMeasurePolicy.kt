/*
 * Stacks children centred horizontally. Each later child is measured under a smaller cap and
 * placed higher, so it peeks out above the one before. Sizes are measured first. A fold then
 * derives each y from the previous y, and the layout spans from the highest top to the first
 * child's bottom.
 */
package net.selnelix.shared

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import kotlin.math.pow
import kotlin.math.roundToInt

internal class StackLayoutMeasurePolicy(
  private val scale: Float
) : MeasurePolicy {
  override fun MeasureScope.measure(
    measurables: List<Measurable>,
    constraints: Constraints
  ): MeasureResult {
    // With no children the layout takes the minimum size and places nothing.
    if (measurables.isEmpty())
      return layout(
        width = constraints.minWidth,
        height = constraints.minHeight
      ) { /* Do nothing */ }
    val multipleCards = measurables.size > 1
    val placeables = measurables.mapIndexed { index, measurable ->
      val reductionFactor = if (multipleCards) {
        // With scale 0.75 and maxHeight 1000, three children are capped at 750, 563 and 422.
        scale.pow(index + 1)
      } else {
        1F
      }
      measurable.measure(
        constraints = Constraints(
          maxWidth = (constraints.maxWidth * reductionFactor).roundToInt(),
          maxHeight = (constraints.maxHeight * reductionFactor).roundToInt()
        )
      )
    }
    val width = placeables.maxOf { it.width }
    val offsets = placeables.foldIndexed(
      initial = mutableListOf<IntOffset>()
    ) { index, offsets, placeable ->
      val itemsLeft = placeables.count() - index
      val staggerOffset: Int = (placeable.height * 0.25F).roundToInt()
      val y = offsets.lastOrNull()?.y?.let { previousY ->
        val advance = previousY - (previousY / itemsLeft)
        val scaleFactor = if (multipleCards) {
          0.5F * (scale.pow(index + 1)) + (0.5F * scale)
        } else {
          1F
        }
        val scaledAdvance = (advance * scaleFactor).roundToInt()

        val belowY = (previousY - placeable.height) + staggerOffset
        // Taking the larger y keeps each child's bottom at least a quarter of its own height below
        // the previous top. With heights 750, 563 and 422, the ys come out as 250, 82 and 0.
        if (scaledAdvance < belowY) belowY else scaledAdvance
      } ?: (constraints.maxHeight - placeable.height)
      offsets.apply {
        add(
          IntOffset(
            x = (width - placeable.width) / 2,
            y = y
          )
        )
      }
    }
    val layoutHeight =
      (offsets.first().y + placeables.first().height) - offsets.last().y
    // Shifts every child up so the topmost one lands at y 0 inside the cropped layout.
    val yAdjustment = constraints.maxHeight - layoutHeight

    return layout(width, layoutHeight) {
      // Placing in reverse draws the first, largest child last, so it sits on top.
      placeables.reversed().forEachIndexed { index, placeable ->
        val offset = offsets[offsets.count() - index - 1]
        placeable.placeRelativeWithLayer(offset.x, offset.y - yAdjustment)
      }
    }
  }
}
