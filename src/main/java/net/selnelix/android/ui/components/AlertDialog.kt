/*
 * Wraps the Material AlertDialog in the app's own colours and text styles, with each button given
 * as a label paired with its click handler. The dismiss button is always shown, while the confirm
 * button appears only when confirmAction is passed. Colours and styles are read from the theme's
 * composition locals on each recomposition.
 */
package net.selnelix.android.ui.components

import androidx.compose.material.AlertDialog
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.shared.paragraphs
import net.selnelix.shared.platformTextColored

@Composable
internal fun AlertDialog(
    title: String,
    message: String? = null,
    highlighted: Boolean = false,
    confirmAction: Pair<String, () -> Unit>? = null,
    dismissAction: Pair<String, () -> Unit>,
    onDismiss: (() -> Unit)? = null
) {
    // A back press or outside tap calls onDismiss only if it was supplied; with null, the request
    // does nothing and the dialog stays visible until the caller removes it from composition.
    AlertDialog(
        onDismissRequest = { onDismiss?.invoke() },
        confirmButton = {
            if (confirmAction != null) {
                TextButton(
                    onClick = confirmAction.component2()
                ) {
                    platformTextColored(
                        confirmAction.component1(),
                        style = LocalAndroidTextStyles.current.defaultStyle
                            .copy(
                                color = if (highlighted) LocalAndroidColors.current.highlightedColor else LocalAndroidColors.current.textColor,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                    )
                }
            }
        },
        dismissButton = {
            TextButton(
                onClick = dismissAction.component2()
            ) {
                platformTextColored(
                    dismissAction.component1(),
                    style = LocalAndroidTextStyles.current.defaultStyle
                        .copy(
                            color = LocalAndroidColors.current.textColor,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                )
            }
        },
        title = {
            platformTextColored(
                title,
                style = LocalAndroidTextStyles.current.display
                    .copy(fontSize = 20.sp)
            )
        },
        text = {
            if (message != null) {
                // With a null message this slot draws nothing, leaving only the title and buttons.
                paragraphs(
                    text = message,
                    style = LocalAndroidTextStyles.current.defaultStyle.copy(
                        color = LocalAndroidColors.current.messageColor,
                        fontSize = 16.sp
                    ),
                    spacing = 8.sp
                )
            }
        }
    )
}
