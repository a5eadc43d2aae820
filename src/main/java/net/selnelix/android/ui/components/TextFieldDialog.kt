/*
 * Shows a modal dialog with a title, an optional description, one editable text field, optional
 * error text, and Cancel and Save buttons. The typed text lives in local remembered state seeded
 * from initialValue. The caller never sees intermediate edits and receives only the final string
 * through onSaveRequest. isSaveEnabled is re-run against the current text on each recomposition to
 * enable or disable Save. Neither button closes the dialog itself, so the caller must stop
 * composing it when a callback fires.
 */
package net.selnelix.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.shared.autoFocus
import net.selnelix.shared.platformTextColored

@Composable
fun TextFieldDialog(
    title: String,
    description: String? = null,
    errorMessage: String? = null,
    initialValue: String,
    isSaveEnabled: (String) -> Boolean = { true },
    onSaveRequest: (String) -> Unit,
    onDismissRequest: () -> Unit,
    keyboardOptions: KeyboardOptions = KeyboardOptions(),
    singleLine: Boolean = true,
    dialogProperties: DialogProperties = DialogProperties()
) {
    // remember has no key, so if initialValue changes while the dialog stays composed, the field
    // keeps its old text. The selection TextRange(length) puts the caret at the end: for "abc" the
    // caret sits at 3, so typing appends rather than inserting at the start.
    val state = remember { mutableStateOf(TextFieldValue(initialValue, selection = TextRange(initialValue.length))) }
    // The dialog stays on screen for as long as it is composed. dialogProperties decides whether a
    // back press or an outside tap calls onDismissRequest.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = dialogProperties
    ) {
        // The shadow is applied before the clip so it is drawn outside the rounded bounds instead
        // of being cut off. The background is then filled inside the clipped 12dp shape.
        Column(
            modifier = Modifier
                .shadow(16.dp, RoundedCornerShape(12.dp))
                .clip(RoundedCornerShape(12.dp))
                .background(LocalAndroidColors.current.surface, RectangleShape)
                .padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            platformTextColored(
                text = title,
                style = LocalAndroidTextStyles.current.display.copy(fontSize = 18.sp)
            )

            // The 4dp spacer sits inside let, so a null description leaves no extra gap under the
            // title.
            description?.let {
                Spacer(Modifier.height(4.dp))
                platformTextColored(
                    text = it,
                    style = LocalAndroidTextStyles.current.defaultStyle.copy(fontSize = 16.sp)
                )
            }

            Spacer(Modifier.height(16.dp))

            // Storing the whole TextFieldValue, not just its text, keeps the cursor position and
            // selection across recompositions.
            TextField(
                value = state.value,
                onValueChange = { state.value = it },
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .autoFocus(),
                textStyle = LocalAndroidTextStyles.current.defaultStyle.copy(
                    fontSize = 16.sp
                ),
                keyboardOptions = keyboardOptions,
                singleLine = singleLine,
                colors = TextFieldDefaults.textFieldColors(
                    textColor = LocalAndroidColors.current.onSurface,
                    disabledTextColor = LocalAndroidColors.current.disabledText,
                    backgroundColor = LocalAndroidColors.current.background,
                    cursorColor = LocalAndroidColors.current.onSurface,
                    errorCursorColor = LocalAndroidColors.current.error,
                    focusedIndicatorColor = LocalAndroidColors.current.onSurface,
                    unfocusedIndicatorColor = LocalAndroidColors.current.outline,
                )
            )

            // The error text and its 16dp gap are composed only while errorMessage is non-null, so
            // the layout shrinks back when the caller clears it.
            if (errorMessage != null) {
                Spacer(Modifier.height(16.dp))
                platformTextColored(
                    text = errorMessage,
                    style = LocalAndroidTextStyles.current.defaultStyle.copy(
                        color = LocalAndroidColors.current.error,
                        fontSize = 14.sp
                    )
                )
            }

            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(1.0f),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Button(
                    onClick = onDismissRequest
                ) {
                    Text("Cancel")
                }
                // Only the plain text is passed on, not the selection. Because enabled reads
                // state, every edit recomputes it: with isSaveEnabled = { it.isNotBlank() }, Save
                // is disabled while the field holds "   ".
                Button(
                    onClick = { onSaveRequest(state.value.text) },
                    enabled = isSaveEnabled.invoke(state.value.text)
                ) {
                    Text("Save")
                }
            }
        }
    }
}
