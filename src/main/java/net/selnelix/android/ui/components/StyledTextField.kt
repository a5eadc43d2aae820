/*
 * Draws a rounded text field that changes its outer ring, border and background with focus, built
 * on Compose's BasicTextField. One remembered flag holds the focus state. The inner field's
 * onFocusChanged writes it, an animated float derived from it sets the ring and border alphas, and
 * the overlay box reads it to choose its stacking order. The caller owns the text and must pass
 * each onValueChange result back in as value, because the composable stores none of it.
 */
package net.selnelix.android.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.background
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.shared.platformTextColored
import net.selnelix.shared.applyDynamicFontSize
import net.selnelix.shared.withAlpha

/**
 * The default requester is remembered per call site, so passing a shared one lets outside code
 * focus the field the same way the overlay's tap does.
 */
@Composable
fun StyledTextField(
    modifier: Modifier = Modifier,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit = {},
    placeholder: String = "",
    style: TextStyle = LocalAndroidTextStyles.current.defaultStyle.copy(fontSize = 16.sp),
    requester: FocusRequester = remember { FocusRequester() },
    transformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    singleLine: Boolean = true,
    maxLines: Int = 1,
    minLines: Int = 1,
) {
    // Starts false so the ring and border get zero alpha on first composition. Being remembered,
    // it survives recompositions.
    val isFocused = remember { mutableStateOf(false) }
    // The outer ring uses a 15dp radius because it sits 3.5dp further out than this 12dp shape.
    val fieldShape = RoundedCornerShape(12.dp)
    val colors = LocalAndroidColors.current

    // The theme's text colour replaces any colour the caller set in style.
    val textStyle = style.copy(color = colors.textColor)
    val placeholderStyle = style.copy(color = withAlpha(0.5f, colors.placeholderColor))

    // Eases between 0 and 1 on each focus change instead of switching at once.
    val animatedFocus by animateFloatAsState(
        targetValue = if (isFocused.value) 1f else 0f
    )

    // Scaled by the animation: fully focused gives 0.4 here and 0.5 for the border, and halfway
    // through gives 0.2 and 0.25.
    val outerColor = withAlpha(animatedFocus * 0.4f, colors.primary)
    val borderColor = withAlpha(animatedFocus * 0.5f, colors.primary)

    // Modifier order matters here. The outer border is drawn first, and the padding leaves the gap
    // that ring occupies. The inner border, clip and background follow, so the background fills
    // only fieldShape.
    Box(
        modifier = modifier
            .border(3.5f.dp, outerColor, RoundedCornerShape(15.dp))
            .padding(3.5f.dp)
            .border(1.dp, borderColor, fieldShape)
            .clip(fieldShape)
            .background(if (isFocused.value) withAlpha(0.04f, colors.primary) else colors.surface),
        contentAlignment = Alignment.Center,
    ) {
        // zIndex 1 puts the field below the overlay while unfocused (2) and above it once focused
        // (0). After focus, taps reach the field itself and can place the cursor.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .zIndex(1f)
                .padding(16.dp)
                .fillMaxSize()
                .focusRequester(requester)
                .onFocusChanged { isFocused.value = it.isFocused },
            textStyle = textStyle.applyDynamicFontSize(),
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            maxLines = maxLines,
            minLines = minLines,
            visualTransformation = transformation,
            cursorBrush = SolidColor(colors.primary),
            decorationBox = { innerTextField ->
                innerTextField()
                if (value.text.isEmpty()) {
                    // Drawn after innerTextField, and only while the text is empty. It uses the
                    // same transformation and line limits as the field so that both line up.
                    platformTextColored(
                        text = placeholder,
                        style = placeholderStyle,
                        visualTransformation = transformation,
                        maxLines = maxLines,
                        minLines = minLines
                    )
                }
            }
        )


        // Overlay above the field while unfocused; a tap on it moves focus into the field
        val clickInteractions = remember { MutableInteractionSource() }
        // matchParentSize makes the tap target cover the whole frame, including the 16dp padding
        // around the field.
        Box(
            modifier = Modifier
                .zIndex(if (!isFocused.value) 2f else 0f)
                .matchParentSize()
                .clickable(
                    interactionSource = clickInteractions,
                    indication = ripple(),
                    onClick = { requester.requestFocus() }
                )
        )
    }
}
