/*
 * Provides a shared composable that emits nothing, for use as placeholder slot content.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.runtime.Composable

internal object ShareInstructionsEmptyLambda {
	// Empty content
	val instance: @Composable () -> Unit = {
	}
}
