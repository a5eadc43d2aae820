/*
 * Wraps BasicText so that each text drawn here first goes through applyDynamicFontSize. The String
 * overload can apply a VisualTransformation before drawing. The AnnotatedString overload passes
 * inline content through instead. paragraphs splits a string into lines and draws each one through
 * the String overload.
 */
package net.selnelix.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * The app's one text composable: [style] with the font's size-dependent tracking applied
 * ([applyDynamicFontSize]). [color], when given, overrides the style's colour.
 */
@Composable
fun platformTextColored(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle.Default,
    color: ColorProducer? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // Only the filtered text is kept and its offset mapping is dropped, because nothing here is
    // editable. A password transformation, for example, turns "abc" into three bullets.
    val shown = if (visualTransformation == VisualTransformation.None) AnnotatedString(text)
    else visualTransformation.filter(AnnotatedString(text)).text
    BasicText(
        text = shown,
        modifier = modifier,
        style = style.applyDynamicFontSize(),
        overflow = overflow,
        maxLines = maxLines,
        minLines = minLines,
        color = color,
    )
}

/** Styled text with inline content (icons placed in the text). */
@Composable
fun platformTextColored(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle.Default,
    inlineContent: Map<String, InlineTextContent> = emptyMap(),
) {
    BasicText(
        text = text,
        modifier = modifier,
        style = style.applyDynamicFontSize(),
        inlineContent = inlineContent,
    )
}

/** [text]'s lines as paragraphs, [spacing] apart. */
@Composable
fun paragraphs(
    modifier: Modifier = Modifier,
    text: String,
    style: TextStyle,
    spacing: TextUnit,
) {
    // The spacing is converted at the current density (and font scale, for sp), so the gap follows
    // the same text-size setting as the text it separates.
    val gap = with(LocalDensity.current) { spacing.toDp() }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(gap)) {
        // Blank lines are dropped and the rest trimmed, so "a\n\n  b" gives two paragraphs, "a"
        // and "b", with one gap between them and no empty paragraph.
        text.lines().filter { it.isNotBlank() }.forEach {
            platformTextColored(it.trim(), style = style)
        }
    }
}
