package net.selnelix.android.ui.onboarding

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import net.selnelix.android.R
import net.selnelix.shared.OnboardingStepComposable

/**
 * This step advances only through the Done button, which calls next.
 */
object OnboardingShareInstructionsStep : OnboardingStepComposable.ShareInstructions {
    @Composable
    override fun Content(next: () -> Unit) {
        // The empty avatar and details slots leave those parts of the lockup blank.
        onboardingLockup(
            avatar = {},
            subtitle = {
                Text(stringResource(R.string.onboarding_hub_install_strings))
            },
            details = {},
            content = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The composition loads asynchronously and is null until then, so the
                    // animation draws nothing at first.
                    val animatedSharingComposition by rememberLottieComposition(
                        LottieCompositionSpec.RawRes(R.raw.animation_sharing_light),
                    )

                    // IterateForever loops the animation for as long as it stays in composition.
                    val animatedSharingProgress by animateLottieCompositionAsState(
                        animatedSharingComposition,
                        iterations = LottieConstants.IterateForever
                    )

                    val url = "https://app.example/footage/sharing_instructions?platform=android"
                    QrCode(
                        url = url,
                        modifier = Modifier.size(200.dp)
                    )
                    // Progress is passed as a lambda so it is read at draw time, and each frame
                    // does not force a recomposition.
                    LottieAnimation(
                        composition = animatedSharingComposition,
                        progress = { animatedSharingProgress },
                        modifier = Modifier
                            .fillMaxWidth()
                    )
                }
            },
            footer = {
                onboardingButton(
                    buttonText = "Done",
                    onClick = next
                )
            }
        )
    }
}
