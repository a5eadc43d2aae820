/*
 * Shows the notification permission step with an Enable button and a Skip button, and draws a mock
 * notification card from the app icon. Enable only starts the system request; the remembered
 * permission state's callback then calls next, while Skip calls next directly.
 */
package net.selnelix.android.ui.onboarding

import android.Manifest
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberPermissionState
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.util.rememberAppIcon
import net.selnelix.shared.OnboardingStepComposable

/**
 * Asks for the notification permission; whatever the answer, or on Skip, the flow moves on. Below
 * API 33 the permission is not a runtime one, so the request is answered at once.
 */
object OnboardingEnableNotificationsStep : OnboardingStepComposable.EnableNotifications {
    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    override fun Content(next: () -> Unit) {
        // The callback ignores the answer it receives, so granting and denying both call next. The
        // state is remembered, so every recomposition reuses the same object.
        val permission = rememberPermissionState(Manifest.permission.POST_NOTIFICATIONS) { next() }

        // The trailing lambda fills the lockup's last parameter and holds both buttons; the body
        // slot gets an empty lambda.
        OnboardingLockup(
            icon = ComposableSingletons.EnableNotificationsStep.boxLambda,
            title = ComposableSingletons.EnableNotificationsStep.enableTitleLambda,
            subtitle = ComposableSingletons.EnableNotificationsStep.enableSubtitleLambda,
            body = ComposableSingletons.EnableNotificationsStep.emptyLambda,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Only launches the request; moving on waits for the permission callback above.
                OnboardingButton("Enable notifications") { permission.launchPermissionRequest() }
                // Skip calls next without asking, so the permission stays as it was.
                TextButton(
                    onClick = next,
                    content = ComposableSingletons.EnableNotificationsStep.skipButtonTextLambda,
                )
            }
        }
    }
}

/** A mock notification: the app icon above the Accept and Decline actions it offers. */
@Composable
fun EnableNotificationsGraphic(modifier: Modifier) {
    // A rounded 16dp card in the surface colour with 12dp inner padding; the caller's modifier
    // comes first, so its size and placement apply outside that background.
    Column(
        modifier = modifier
            .background(LocalAndroidColors.current.surface, RoundedCornerShape(16.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Decorative, so it has no accessibility description; fixed at 24dp.
        Image(rememberAppIcon(), contentDescription = null, modifier = Modifier.size(24.dp))
        // The row content comes from shared lambdas, not from this function.
        Row(content = OnboardingEnableNotificationsStepContent.acceptButtonContent)
        Row(content = OnboardingEnableNotificationsStepContent.declineButtonContent)
    }
}
