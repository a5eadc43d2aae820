/*
 * Supplies a shared composable that draws a print icon on a white background, tinted with the
 * theme's illustration colour.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Print
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import net.selnelix.android.ui.androidtheme.LocalAndroidColors

internal object ShareInstructionsPrintIcon {
	val instance: @Composable () -> Unit = {
		Box(modifier = Modifier
			.fillMaxSize()
			.background(Color.White, RectangleShape))
			{
			// At 0.75, the centred glyph takes three quarters of each box side: a 48 dp box gives
			// a 36 dp icon with 6 dp margins.
			Image(imageVector = Icons.Rounded.Print, contentDescription = "Print", modifier = Modifier
				.fillMaxSize(0.75F)
				.align(Alignment.Center), colorFilter = ColorFilter.tint(LocalAndroidColors.current.illustrationTint))
		}
	}
}
