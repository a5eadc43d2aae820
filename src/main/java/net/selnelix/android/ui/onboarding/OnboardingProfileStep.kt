package net.selnelix.android.ui.onboarding

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.R
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.components.AndroidAvatarEditor
import net.selnelix.android.ui.components.StyledTextField
import net.selnelix.libblip.User
import net.selnelix.shared.OnboardingStepComposable
import net.selnelix.shared.autoFocus
import net.selnelix.shared.platformTextColored

/**
 * The name sent to onProfileUpdate is the field text as typed: it is not trimmed, and the Continue
 * button only rejects blank input.
 */
object OnboardingProfileStep : OnboardingStepComposable.Profile {
    @Composable
    override fun Content(
        user: User,
        onPickAvatar: (Uri) -> Unit,
        onProfileUpdate: (String) -> Unit
    ) {
        // remember has no key, so user.name seeds the field only on first composition and later
        // changes to user are ignored. TextFieldValue also keeps the cursor and selection.
        val name = remember { mutableStateOf(TextFieldValue(user.name)) }
        // This is recomputed on every edit. Empty or whitespace-only text such as "  " disables
        // Continue.
        val buttonEnabled = name.value.text.isNotBlank()

        // The footer callback is remembered per onProfileUpdate but reads name.value when clicked,
        // so it always sends the latest text rather than the text at creation.
        OnboardingLockup(
            icon = {
                AndroidAvatarEditor(
                    modifier = Modifier.size(96.dp),
                    updateAvatar = onPickAvatar,
                    user = user.copy(name = name.value.text)
                )
            },
            subtitle = { Text(stringResource(R.string.onboarding_profile_subtitle)) },
            title = {},
            body = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.padding(horizontal = 24.dp)
                ) {
                    // Words capitalization makes "jane smith" start as "Jane Smith" on keyboards
                    // that honour it. The field takes the focus when the step appears; its height
                    // is set, as the field fills the height it is given.
                    StyledTextField(
                        Modifier
                            .fillMaxWidth()
                            .height(64.dp)
                            .autoFocus(),
                        value = name.value,
                        onValueChange = {
                            name.value = it
                        },
                        placeholder = "Jane Smith",
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Words,
                            autoCorrectEnabled = true,
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Next
                        ),
                    )

                    Spacer(modifier = Modifier.height(16.dp))
                    platformTextColored(
                        text = "People will see your name and avatar in search and when you send them things",
                        style = LocalAndroidTextStyles.current.defaultStyle.copy(
                            textAlign = TextAlign.Center,
                            color = LocalAndroidColors.current.textSecondary,
                            fontSize = 16.sp
                        )
                    )
                }
            },
            footer = {
                // Capture the lambda version of the onProfileUpdate callback
                val onBtnPressed = remember(onProfileUpdate) {
                    { onProfileUpdate(name.value.text) }
                }
                OnboardingButton("Continue", buttonEnabled, onBtnPressed)
            }
        )
    }
}
