package net.selnelix.android.ui.onboarding

import androidx.compose.runtime.Composable

object OnboardingProfileStepContent {
    /**
     * Draws the profile step's heading line through onboardingTitle.
     */
    val profileStepSubtitleLambda: @Composable () -> Unit =
        { onboardingTitle("Set your name and avatar") }
}
