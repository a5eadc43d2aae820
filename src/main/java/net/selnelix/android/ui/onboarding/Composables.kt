/*
 * Builds the shared pieces of the onboarding screens with Jetpack Compose: a full-width button, a
 * tinted icon, titles, subtitles, a text field with its error, and a spinner with a caption.
 * OnboardingLockup stacks an optional icon, a title, an optional subtitle, a body and a footer in
 * one padded column. OnboardingStepAction switches between OnboardingButton and
 * OnboardingProgressIndicator on its loading flag. Every piece reads its colors and text styles
 * from LocalAndroidColors and LocalAndroidTextStyles at composition, so all of them follow the
 * theme those locals provide.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.components.StyledTextField
import net.selnelix.shared.autoFocus
import net.selnelix.shared.platformTextColored
import net.selnelix.shared.withAlpha

/**
 * The button fills the width at a fixed 52dp height. Its title is drawn in onPrimary, at alpha 1
 * when enabled and 0.33 when disabled, so a disabled button's label fades to a third on top of
 * whatever the Button itself does.
 */
@Composable
fun OnboardingButton(title: String, enabled: Boolean = true, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .height(52.dp)
            .fillMaxWidth(),
        enabled = enabled,
    ) {
        val color = LocalAndroidColors.current
        val textStyles = LocalAndroidTextStyles.current
        platformTextColored(
            title,
            style = textStyles.defaultStyle.copy(
                color =
                    withAlpha(if (enabled) 1f else 0.33f, color.onPrimary),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            ),
        )
    }
}

/**
 * The icon is drawn at a fixed 96dp and tinted with the theme's text color, which paints the
 * vector in that single color instead of its own.
 */
@Composable
fun OnboardingIcon(
    vector: ImageVector,
    description: String = "",
) {
    Image(
        vector,
        contentDescription = description,
        modifier = Modifier.size(96.dp),
        colorFilter = ColorFilter.tint(LocalAndroidColors.current.text),
    )
}

@Composable
fun OnboardingLockup(
    icon: (@Composable () -> Unit)? = null,
    title: @Composable () -> Unit,
    subtitle: (@Composable () -> Unit)? = null,
    body: @Composable () -> Unit,
    footer: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.padding(24.dp).fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // When icon is null nothing is drawn here, but the 16dp spacer below is still added, so
        // the title always starts 16dp lower than it would without it.
        icon?.invoke()
        Spacer(Modifier.height(16.dp))
        title()
        // The 8dp gap is added only together with a subtitle, so a screen without one has just the
        // 32dp gap between the title and the body.
        subtitle?.let {
            Spacer(Modifier.height(8.dp))
            subtitle()
        }
        Spacer(Modifier.height(32.dp))
        // The body takes the height left above the footer, which pushes the footer to the bottom
        // of the screen and keeps it whole when the body is tall (a short screen).
        Box(Modifier.weight(1f)) {
            body()
        }
        // The footer comes last and keeps its own height, so it stays at the bottom below the
        // weighted body.
        footer()
    }
}

/**
 * The caller's modifier applies to the whole column, and the spinner and its caption are kept 16dp
 * apart.
 */
@Composable
fun OnboardingProgressIndicator(modifier: Modifier = Modifier, caption: String) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val color = LocalAndroidColors.current
        CircularProgressIndicator(color = color.accent, strokeCap = StrokeCap.Round)
        val textStyles = LocalAndroidTextStyles.current
        platformTextColored(
            caption,
            style = textStyles.defaultStyle.copy(color = color.text, fontSize = 16.sp),
        )
    }
}

@Composable
fun OnboardingSubtitle(modifier: Modifier = Modifier, text: String) {
    // The 12dp side padding is chained after the caller's modifier, so it sits inside any size the
    // caller sets. The centered text uses paragraph line breaking to spread words more evenly
    // across lines.
    platformTextColored(
        text,
        modifier.padding(horizontal = 12.dp),
        style =
            LocalAndroidTextStyles.current.defaultStyle.copy(
                textAlign = TextAlign.Center,
                lineBreak = LineBreak.Paragraph,
                color = LocalAndroidColors.current.text,
                fontSize = 16.sp,
            ),
    )
}

/**
 * Wraps the plain string in an AnnotatedString with no styles and passes an empty inline map, so
 * both overloads draw with the same style.
 */
@Composable fun OnboardingTitle(text: String) = OnboardingTitle(buildAnnotatedString { append(text) }, mapOf())

@Composable
fun OnboardingTitle(text: AnnotatedString, inlineContent: Map<String, InlineTextContent>) {
    val style =
        LocalAndroidTextStyles.current.display.copy(
            textAlign = TextAlign.Center,
            fontSize = 36.sp,
            fontWeight = FontWeight.Bold,
        )
    // Keys in inlineContent are matched to inline placeholders in text, so a caller adding inline
    // content must use the same keys in both.
    platformTextColored(text, style = style, inlineContent = inlineContent)
}

/**
 * The field of the email and code steps, with the step's error below it. It takes the focus when
 * the step appears, and the keyboard's Done action does what the step's button does.
 */
@Composable
fun OnboardingTextField(
    value: MutableState<TextFieldValue>,
    placeholder: String,
    keyboardType: KeyboardType,
    error: String?,
    onDone: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The field reads and writes the caller's MutableState directly, so text and selection
        // live with the caller and each edit triggers a recomposition.
        StyledTextField(
            Modifier.fillMaxWidth().height(64.dp).autoFocus(),
            value = value.value,
            onValueChange = { value.value = it },
            placeholder = placeholder,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onDone() }),
        )
        // With a null error no text is added, and spacedBy leaves no 8dp gap either, so the field
        // stands alone.
        if (error != null) {
            platformTextColored(
                error,
                style = LocalAndroidTextStyles.current.defaultStyle.copy(
                    textAlign = TextAlign.Center,
                    color = LocalAndroidColors.current.error,
                    fontSize = 16.sp,
                ),
            )
        }
    }
}

/** The step's button, or a spinner with [caption] while the core works on the step. */
@Composable
fun OnboardingStepAction(loading: Boolean, caption: String, enabled: Boolean, onClick: () -> Unit) {
    // While loading, the button is not shown at all, so onClick cannot fire again and enabled has
    // no effect; the label is always "Continue".
    if (loading) OnboardingProgressIndicator(caption = caption)
    else OnboardingButton("Continue", enabled, onClick)
}
