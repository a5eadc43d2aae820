/*
 * Lays out its children as a stack in which each later child is capped smaller by powers of scale.
 * All measuring and placement is handed to StackLayoutMeasurePolicy.
 */
package net.selnelix.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout

/**
 * A stacking layout component for a collection of cards that each contain arbitrary content.
 *
 * ┌─────────────────────────────┐
 * │    ┌───────────────────┐    │
 * │    │ ┌─────────────┐   │    │
 * │    │ │ ┌─────────┐ │   │    │
 * │    │ │ └─────────┘ │   │    │
 * │    │ └─────────────┘   │    │
 * │    └───────────────────┘    │
 * └─────────────────────────────┘
 */
@Composable
fun StackLayout(
  modifier: Modifier = Modifier,
  scale: Float = 0.75F,
  content: @Composable () -> Unit
) {
  Layout(
    content = content,
    modifier = modifier,
    measurePolicy = remember(scale) {
      // The key on scale reuses the policy across recompositions and builds a new one only when
      // scale changes.
      StackLayoutMeasurePolicy(scale = scale)
    }
  )
}
