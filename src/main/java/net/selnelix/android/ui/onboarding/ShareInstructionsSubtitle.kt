/*
 * Shows the onboarding subtitle telling users to share via the Share icon.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.runtime.Composable

internal object ShareInstructionsSubtitle {
	val instance: @Composable () -> Unit = {
		OnboardingSubtitle(text = "Send to your devices and other people using the Share icon")
	}
}
