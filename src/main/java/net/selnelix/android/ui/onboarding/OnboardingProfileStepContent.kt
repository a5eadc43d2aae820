package net.selnelix.android.ui.onboarding

import androidx.compose.runtime.Composable

object OnboardingProfileStepContent {
    /**
     * Draws the profile step's heading line through OnboardingTitle.
     */
    val profileStepTitleLambda: @Composable () -> Unit =
        { OnboardingTitle("Set your name and avatar") }
}
