/*
 * Keeps the onboarding steps' fixed composable content in vals of nested objects, one object per
 * step, so each lambda is built once and the same instance is handed out on every use. Icons and
 * titles are no-arg lambdas, while button labels take a RowScope receiver so they fit a row-shaped
 * content slot. Colors and text styles are read from composition locals each time a lambda runs,
 * not when the object is created, so they follow the theme at the call site.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Key
import androidx.compose.material.icons.rounded.MoveToInbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.shared.platformTextColored

/**
 * ComposableSingletons for the onboarding steps.
 *
 * Each singleton object holds the default (no-arg) composable lambdas for
 * one onboarding step, keeping these lambdas stable across recompositions.
 */

internal object ComposableSingletons {

    // ── OnboardingCodeEntryStep ────────────────────────────────────────────

    object CodeEntryStep {
        /** Lambda: inbox icon */
        val inboxIconLambda: @Composable () -> Unit = {
            OnboardingIcon(vector = Icons.Rounded.MoveToInbox)
        }

        /**
         * Draws nothing; one shared instance for a slot that must stay empty.
         */
        val emptyLambda: @Composable () -> Unit = {}

        /**
         * Fixed title for the code step.
         */
        val checkEmailTextLambda: @Composable () -> Unit = {
            OnboardingTitle(text = "Check your email and enter the code")
        }

        /** The label of the "resend code" button, styled like the Skip button of notifications. */
        val resendCodeTextLambda: @Composable RowScope.() -> Unit = {
            platformTextColored(
                text = "Resend code",
                style = LocalAndroidTextStyles.current.defaultStyle.copy(
                    color = LocalAndroidColors.current.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            )
        }
    }

    // ── OnboardingEmailEntryStep ───────────────────────────────────────────

    object EmailEntryStep {
        /**
         * Key icon shown on the email step.
         */
        val keyIconLambda: @Composable () -> Unit = {
            OnboardingIcon(vector = Icons.Rounded.Key)
        }

        /**
         * Fixed title for the email step.
         */
        val signInTextLambda: @Composable () -> Unit = {
            OnboardingTitle(text = "Sign in with your email address")
        }
    }

    // ── OnboardingEnableNotificationsStep ─────────────────────────────────

    object EnableNotificationsStep {
        /**
         * Fixed title for the notifications step.
         */
        val enableTitleLambda: @Composable () -> Unit = {
            OnboardingTitle(text = "Enable notifications to receive things")
        }

        val enableSubtitleLambda: @Composable () -> Unit = {
            OnboardingSubtitle(text = "You\u2019ll get a notification when content is sent to this device")
        }

        // EnableNotificationsGraphic inside a padded box
        val boxLambda: @Composable () -> Unit = {
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.375f)
                    .padding(vertical = 16.dp)
            ) {
                // The Box width is 0.375 of the available width (a 360dp parent gives 135dp), and
                // the graphic is pinned to its bottom center inside the 16dp vertical padding.
                EnableNotificationsGraphic(modifier = Modifier.align(Alignment.BottomCenter))
            }
        }

        /**
         * Uses the same style as resendCodeTextLambda, so a style change here has to be made there
         * as well to keep the two labels matching.
         */
        val skipButtonTextLambda: @Composable RowScope.() -> Unit = {
            platformTextColored(
                text = "Skip",
                style = LocalAndroidTextStyles.current.defaultStyle.copy(
                    color = LocalAndroidColors.current.primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            )
        }

        /**
         * Draws nothing, like CodeEntryStep.emptyLambda, but is a separate instance.
         */
        val emptyLambda: @Composable () -> Unit = {}
    }
}
