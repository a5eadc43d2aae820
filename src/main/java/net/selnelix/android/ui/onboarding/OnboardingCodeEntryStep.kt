/*
 * Draws the onboarding step where the user types the code sent to their email and submits it
 * through onPress. One submit lambda, guarded by a non-blank field and no request in flight,
 * serves both the field's keyboard action and the footer button.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import net.selnelix.shared.OnboardingStepComposable

/**
 * "Resend code" calls onOtpResend, which takes the flow back to the email step; a new code is sent
 * from there.
 */
object OnboardingCodeEntryStep : OnboardingStepComposable.CodeEntry {
    @Composable
    override fun Content(
        email: String,
        loading: Boolean,
        error: String?,
        onPress: (String) -> Unit,
        onOtpResend: () -> Unit,
    ) {
        // Typed text survives recomposition but starts empty each time this step enters the
        // composition again.
        val field = remember { mutableStateOf(TextFieldValue()) }
        val enabled = field.value.text.isNotBlank()
        // The guard repeats the button's enabled check because the keyboard action does not go
        // through the button; for example " 123 " is sent as "123".
        val submit = { if (enabled && !loading) onPress(field.value.text.trim()) }

        OnboardingLockup(
            icon = ComposableSingletons.CodeEntryStep.inboxIconLambda,
            title = ComposableSingletons.CodeEntryStep.checkEmailTextLambda,
            subtitle = { OnboardingSubtitle(text = email) },
            body = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    OnboardingTextField(field, "Code", KeyboardType.Number, error, submit)
                    // Disabled while loading, so no resend can start during a sign-in request.
                    TextButton(
                        onClick = onOtpResend,
                        enabled = !loading,
                        content = ComposableSingletons.CodeEntryStep.resendCodeTextLambda,
                    )
                }
            },
            footer = { OnboardingStepAction(loading, "Signing in", enabled, submit) },
        )
    }
}
