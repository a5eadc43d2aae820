/*
 * Supplies a shared composable that draws a fixed 38 dp share icon tinted with the theme's icon
 * colour.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors

internal object ShareInstructionsShareIcon {
	/**
	 * The String parameter is never read, so every argument yields the same drawing.
	 */
	val instance: @Composable (String) -> Unit = {
		Image(
			imageVector = Icons.Rounded.Share, contentDescription = "Share", modifier = Modifier.size(38.dp), colorFilter = ColorFilter.tint(
				LocalAndroidColors.current.iconTint
			)
		)
	}
}
