/*
 * Shows onboarding as a stepper of seven step objects inside a padded screen lockup, animating
 * step changes with a spring-driven horizontal slide combined with a fade. stepperTransition
 * builds one transition per direction, and the stepper receives one for forward moves and one for
 * backward moves.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.selnelix.android.ui.lockups.ScreenLockup
import net.selnelix.android.ui.util.bottomPadding
import net.selnelix.android.ui.util.topPadding
import net.selnelix.shared.OnboardingStepper

@Composable
fun OnboardingScreen() {
    ScreenLockup {
        Box(
            modifier = Modifier
                .topPadding()
                .bottomPadding()
        ) {
            OnboardingStepper(
                OnboardingSplashStep,
                OnboardingEmailEntryStep,
                OnboardingCodeEntryStep,
                OnboardingProfileStep,
                OnboardingCompanionDeviceSetupStep,
                OnboardingEnableNotificationsStep,
                OnboardingShareInstructionsStep,
                forwardTransition = stepperTransition(forward = true),
                backwardTransition = stepperTransition(forward = false),
            )
        }
    }
}

fun stepperTransition(forward: Boolean) : ContentTransform {
    // A damping ratio of 0.75 is below 1, so the slide can overshoot slightly before settling;
    // stiffness 200 sets how quickly it moves.
    val stiffness = 200f
    val damping = 0.75f
    val smallOffset = 50

    // Offsets are in pixels: going forward, new content enters from +50 and old content leaves
    // toward -50; going backward both signs flip. Only the slides use the spring, while the fades
    // keep their default specs.
    return (fadeIn() + slideInHorizontally(
        animationSpec = spring(
            stiffness = stiffness,
            dampingRatio = damping,
        ),
        initialOffsetX = { if (forward) smallOffset else -smallOffset },
    ))
        .togetherWith(
            fadeOut() + slideOutHorizontally(
                animationSpec = spring(
                    stiffness = stiffness,
                    dampingRatio = damping,
                ),
                targetOffsetX = { if (forward) -smallOffset else smallOffset },
            )
        )

}
