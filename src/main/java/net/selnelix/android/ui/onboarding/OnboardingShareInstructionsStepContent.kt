/*
 * Provides composables for the share-instructions step: a laptop-kind Avatar, and
 * shareInstructionsContent wrapped in a centered box that takes 37.5% of the incoming constraints.
 * For example, 400dp becomes 150dp.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.draw.scale
import net.selnelix.libblip.DeviceKind
import net.selnelix.shared.Avatar

object OnboardingShareInstructionsStepContent {
    val laptopAvatarLambda: @Composable () -> Unit =
        { Avatar(kind = DeviceKind.Laptop) }

    // Slightly tilted and scaled-down illustration
    val shareInstructionsLambda: @Composable () -> Unit =
        {
            Box(modifier = Modifier.fillMaxSize(0.375f), contentAlignment = Alignment.Center) {
                // The rotation and the 0.85 scale apply only at draw time, so layout still uses
                // the outer box's size.
                Box(modifier = Modifier.graphicsLayer(rotationZ = -2f).scale(0.85f),
                    contentAlignment = Alignment.Center) { shareInstructionsContent() }
            }
        }
}
