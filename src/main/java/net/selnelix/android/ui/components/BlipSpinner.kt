package net.selnelix.android.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp

/** The small round-capped spinner shown while something loads, as big as an icon. */
@Composable
fun BlipSpinner() {
    CircularProgressIndicator(
        modifier = Modifier.size(24.dp),
        strokeWidth = 3.dp,
        strokeCap = StrokeCap.Round,
    )
}
