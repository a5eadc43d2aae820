/*
 * Shows an onboarding step with a subtitle, a QR code above a looping Lottie animation, and a Done
 * button that calls next. QrCode turns its string into a ZXing bit matrix once per url and paints
 * each set cell as a black square. shareInstructionsContent draws two rows of 48dp icon boxes on a
 * rounded white card. The composables share no state, and each one stands on its own.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import net.selnelix.android.R
import net.selnelix.shared.OnboardingStepComposable

object OnboardingShareInstructionsStep : OnboardingStepComposable.ShareInstructions {
    @Composable
    override fun Content(next: () -> Unit) {
        // The empty icon and title slots leave those parts of the lockup blank.
        OnboardingLockup(
            icon = {},
            subtitle = {
                Text(stringResource(R.string.onboarding_hub_install_strings))
            },
            title = {},
            body = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The composition loads asynchronously and is null until ready;
                    // LottieAnimation draws nothing while it is null.
                    val animatedSharingComposition by rememberLottieComposition(
                        LottieCompositionSpec.RawRes(R.raw.animation_sharing_light),
                    )

                    // IterateForever restarts progress from 0 after each pass, so the animation
                    // loops for as long as the step is shown.
                    val animatedSharingProgress by animateLottieCompositionAsState(
                        animatedSharingComposition,
                        iterations = LottieConstants.IterateForever
                    )

                    // The QR code's 200dp square is fixed, while the animation below takes the
                    // full width and whatever height its composition needs.
                    QrCode(
                        url = "https://app.example/footage/sharing_instructions?platform=android",
                        modifier = Modifier.size(200.dp)
                    )
                    // Progress is passed as a lambda, so each frame's value is read when drawing
                    // rather than when composing this Column.
                    LottieAnimation(
                        composition = animatedSharingComposition,
                        progress = { animatedSharingProgress },
                        modifier = Modifier
                            .fillMaxWidth()
                    )
                }
            },
            footer = {
                OnboardingButton(
                    title = "Done",
                    onClick = next
                )
            }
        )
    }
}

/** The QR code of [url], dark modules on white (with the code's own quiet zone). */
@Composable
fun QrCode(url: String, modifier: Modifier) {
    // Passing 0 by 0 asks ZXing for its smallest matrix, and keying remember on url means the
    // encoding only reruns when the url changes.
    val matrix = remember(url) { QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 0, 0) }
    Canvas(modifier.background(Color.White)) {
        // The side of a cell is the canvas's shorter side divided by the matrix's larger side, so
        // every cell fits: a 29 by 29 matrix in a 580 by 600 px canvas gives 20 px cells.
        val cell = size.minDimension / maxOf(matrix.width, matrix.height)
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            // Only set cells are drawn; unset cells show the white background under the Canvas.
            if (matrix[x, y]) drawRect(Color.Black, Offset(x * cell, y * cell), Size(cell, cell))
        }
    }
}

@Composable
fun OnboardingShareInstructionsStepPreview() = ShareInstructionsStepLambda.instance()

/** A share sheet drawn from its parts: the people and devices row above the apps row. */
@Composable
fun shareInstructionsContent() {
    Column(
        modifier = Modifier.background(Color.White, RoundedCornerShape(16.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            for (item in listOf(
                ShareInstructionsContactAvatar.instance,
                OnboardingShareInstructionsStepContent.laptopAvatarLambda,
            )) {
                // Each item is a composable lambda, and it is run inside a 48dp box so that both
                // rows have the same grid.
                Box(Modifier.size(48.dp)) { item() }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            for (item in listOf(
                ShareInstructionsMessagesIcon.instance,
                ShareInstructionsGmailIcon.instance,
                ShareInstructionsPrintIcon.instance,
            )) {
                Box(Modifier.size(48.dp)) { item() }
            }
            // The share icon sits outside the loop and the 48dp box, so it takes its label and
            // sizes itself.
            ShareInstructionsShareIcon.instance("Share")
        }
    }
}
