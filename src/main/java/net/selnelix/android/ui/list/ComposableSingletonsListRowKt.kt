package net.selnelix.android.ui.list

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object ComposableSingletonsListRowKt {
  // For lambdas that don't use arguments
  val `lambda-1`: @Composable() () -> Unit = {
  }
  /**
   * Unlike lambda-1, this emits a layout node: an empty Box with no modifiers.
   */
  val `lambda-2`: @Composable() () -> Unit = {
    Box(
      modifier = Modifier,
    ) {
    }
  }
}
