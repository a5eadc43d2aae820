/*
 * Loads the running app's icon through the package manager once and keeps it as a painter across
 * recompositions.
 */
package net.selnelix.android.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.drawablepainter.DrawablePainter

@Composable
fun rememberAppIcon(): DrawablePainter {
    val context = LocalContext.current
    return remember {
        DrawablePainter(context.applicationInfo.loadIcon(context.packageManager))
    }
}
