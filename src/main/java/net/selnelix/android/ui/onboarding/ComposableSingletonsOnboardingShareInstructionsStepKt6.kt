package net.selnelix.android.ui.onboarding

import androidx.compose.runtime.Composable

internal object ComposableSingletonsOnboardingShareInstructionsStepKt6 {
	/**
	 * Draws the preview composable; this lambda takes no arguments itself.
	 */
	val instance: @Composable () -> Unit = {
		OnboardingShareInstructionsStepPreview()
	}
}
