/*
 * Supplies one shared composable that draws a contact avatar image from a drawable resource, with
 * a label for screen readers.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import net.selnelix.android.R

internal object ShareInstructionsContactAvatar {
	val instance: @Composable () -> Unit = {
		Image(painter = painterResource(id = R.drawable.faux_contact_female), contentDescription = "Alicia")
	}
}
