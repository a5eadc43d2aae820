/*
 * Wraps the share-instructions step preview in a reusable composable lambda value.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.runtime.Composable

internal object ShareInstructionsPreviewLambda {
	val instance: @Composable () -> Unit = {
		OnboardingShareInstructionsStepPreview()
	}
}
