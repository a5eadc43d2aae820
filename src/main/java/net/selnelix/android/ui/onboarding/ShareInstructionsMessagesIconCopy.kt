package net.selnelix.android.ui.onboarding

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import net.selnelix.android.R

internal object ShareInstructionsMessagesIconCopy {
	/**
	 * Same drawable and description as ShareInstructionsMessagesIcon,
	 * held as a separate instance.
	 */
	val instance: @Composable () -> Unit = {
		Image(painter = painterResource(id = R.drawable.messages_app_icon), contentDescription = "Messages")
	}
}
