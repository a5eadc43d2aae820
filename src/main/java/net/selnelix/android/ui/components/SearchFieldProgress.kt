/*
 * Shows a 20 dp indeterminate spinner with a 2 dp round-capped stroke. Its single parameter
 * matches the AnimatedVisibilityScope that AnimatedVisibility passes to its content.
 */
package net.selnelix.android.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp

internal object SearchFieldProgress : @Composable (AnimatedVisibilityScope) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // The 16 dp end padding sits outside the 20 dp size, so the spinner takes 36 dp of width
        // in total.
        CircularProgressIndicator(
            modifier = Modifier
                .padding(end = 16.dp)
                .size(20.dp),
            strokeWidth = 2.dp,
            strokeCap = StrokeCap.Round
        )
    }
}
