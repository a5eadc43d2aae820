/*
 * Supplies the companion device setup step of onboarding as a singleton that implements the shared
 * step interface and receives a next callback.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.runtime.Composable
import net.selnelix.shared.OnboardingStepComposable

object OnboardingCompanionDeviceSetupStep : OnboardingStepComposable.CompanionDeviceSetup {
    @Composable
    override fun Composable(next: () -> Unit) {
        TODO("Remove this step from core entirely")
    }
}
