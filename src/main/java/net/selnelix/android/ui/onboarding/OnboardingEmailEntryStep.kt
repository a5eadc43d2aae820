/*
 * Draws the onboarding step that asks for an email address and sends it through onPress. As in the
 * code step, one guarded submit lambda serves both the keyboard action and the footer button.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import net.selnelix.shared.OnboardingStepComposable

/**
 * The field is seeded once from the email the core kept, so coming back from the code step shows
 * it again.
 */
object OnboardingEmailEntryStep : OnboardingStepComposable.EmailEntry {
    @Composable
    override fun Content(email: String, loading: Boolean, error: String?, onPress: (String) -> Unit) {
        val field = remember { mutableStateOf(TextFieldValue(email)) }
        val enabled = field.value.text.isNotBlank()
        // Sends the trimmed text only when it is non-blank and nothing is loading, so surrounding
        // spaces never reach onPress.
        val submit = { if (enabled && !loading) onPress(field.value.text.trim()) }

        OnboardingLockup(
            icon = ComposableSingletons.EmailEntryStep.keyIconLambda,
            title = ComposableSingletons.EmailEntryStep.signInTextLambda,
            body = { OnboardingTextField(field, "Email address", KeyboardType.Email, error, submit) },
            footer = { OnboardingStepAction(loading, "Sending the code", enabled, submit) },
        )
    }
}
