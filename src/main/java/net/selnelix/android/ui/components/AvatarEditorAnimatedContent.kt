/*
 * Draws the avatar editor's badge content: a round-capped indeterminate spinner while showProgress
 * is true, otherwise a camera icon drawn in the theme's icon color. It is a singleton implementing
 * a composable function type of AnimatedContentScope and Boolean, the same shape as
 * AnimatedContent's content lambda with a Boolean target state, so one shared instance serves
 * every call site.
 */
package net.selnelix.android.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp

import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.shared.foreground

internal object AvatarEditorAnimatedContent : @Composable (AnimatedContentScope, Boolean) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, showProgress: Boolean) {
        // Both branches are 24 dp square, so switching between them keeps the same footprint.
        if (showProgress) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 3.dp,
                strokeCap = StrokeCap.Round,
            )
        } else {
            Image(
                imageVector = Icons.Rounded.PhotoCamera,
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .foreground(LocalAndroidColors.current.iconColor),
            )
        }
    }
}
