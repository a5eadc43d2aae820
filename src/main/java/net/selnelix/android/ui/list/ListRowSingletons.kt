package net.selnelix.android.ui.list

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object ListRowSingletons {
  // For lambdas that don't use arguments
  val empty: @Composable() () -> Unit = {
  }
  /**
   * Unlike empty, this emits a layout node: an empty Box with no modifiers.
   */
  val emptyBox: @Composable() () -> Unit = {
    Box(
      modifier = Modifier,
    ) {
    }
  }
}
