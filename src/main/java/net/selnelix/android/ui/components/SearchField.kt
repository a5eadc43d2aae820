package net.selnelix.android.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.util.keyboardFocusHandler
import net.selnelix.shared.platformTextColored

/**
 * A search field composable.
 *
 * @param modifier Optional modifier for the composable.
 * @param value The input text value.
 * @param placeholder The placeholder text to show when the field is empty.
 * @param enabled Whether clicking the field to focus it is enabled or not.
 * @param searching Whether a search is running, which shows the trailing progress indicator.
 * @param focusRequester Focus requester for handling focus changes.
 * @param onValueChange Callback invoked when the input value changes.
 * @param onFocusChange Callback invoked when the field gains or loses focus.
 */
@Composable
fun SearchField(
    modifier: Modifier = Modifier,
    value: String,
    placeholder: String = "",
    enabled: Boolean = true,
    searching: Boolean = false,
    focusRequester: FocusRequester = remember(::FocusRequester),
    onValueChange: (String) -> Unit = {},
    onFocusChange: (Boolean) -> Unit = {}
) {
    // Mirrors the field's focus so the overlay below can drop beneath the field once it is
    // focused; after that, taps reach the field directly for cursor placement and selection.
    var focused by remember { mutableStateOf(false) }
    // Keyed on onFocusChange so a new callback replaces the remembered handler instead of the old
    // one being kept.
    val onFocus: (FocusState) -> Unit = remember(onFocusChange) {
        {
            focused = it.isFocused
            onFocusChange(focused)
        }
    }

    // Keyed on focusRequester so the click always targets the requester attached to this field.
    val onClick: () -> Unit = remember(focusRequester) {
        {
            focusRequester.requestFocus()
        }
    }

    // Layering: the field sits at zIndex 1, and the overlay at 2 while unfocused and 0 while
    // focused.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The field is the first child, but its zIndex keeps it below the unfocused overlay.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(58.dp)
                .zIndex(1f)
                .focusRequester(focusRequester)
                .onFocusChanged(onFocus)
                .keyboardFocusHandler(),
            textStyle = with(LocalAndroidTextStyles.current) {
                // Input text and placeholder both use 16 sp, so the two line up in size.
                defaultStyle.copy(fontSize = 16.sp)
            },
            placeholder = {
                platformTextColored(
                    placeholder,
                    style = with(LocalAndroidTextStyles.current) {
                        defaultStyle.copy(
                            color = LocalAndroidColors.current.onSurfaceVariant,
                            fontSize = 16.sp
                        )
                    }
                )
            },
            leadingIcon = {
                SearchFieldLeadingIcon()
            },
            trailingIcon = {
                AnimatedVisibility(
                    visible = searching,
                    enter = fadeIn(animationSpec = tween(durationMillis = 300, delayMillis = 300, easing = FastOutSlowInEasing)),
                    exit = fadeOut(animationSpec = tween(durationMillis = 300, delayMillis = 0, easing = FastOutSlowInEasing))
                ) {
                    // Starts fading in only 300 ms after searching turns true and fades out with no
                    // delay, so a true-false flip shorter than 300 ms shows little or none of the
                    // indicator.
                    SearchFieldProgress(this)
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            colors = with(LocalAndroidColors.current) {
                TextFieldDefaults.textFieldColors(
                    textColor = onSurface,
                    disabledTextColor = Color.Unspecified,
                    cursorColor = primary,
                    errorCursorColor = Color.Transparent,
                    focusedIndicatorColor =  Color.Unspecified,
                    unfocusedIndicatorColor = onSurface,
                    disabledIndicatorColor = Color.Transparent
                )
            }
        )
        // Overlay that takes clicks to focus the field while it is unfocused
        Box(
            modifier = Modifier
                .zIndex(if (focused) 0f else 2f)
                .matchParentSize()
                .clickable(
                    onClick = onClick,
                    indication = ripple(),
                    interactionSource = remember { MutableInteractionSource() },
                    enabled = enabled
                )
        )
    }

}
