/*
 * Renders the share-instructions step content, passing an empty trailing lambda.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.runtime.Composable

internal object ShareInstructionsStepLambda {
	val instance: @Composable () -> Unit = {
		OnboardingShareInstructionsStep.Content {}
	}
}
