package net.selnelix.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

/** How [LinkableText] shows a link: [text] leading to [dest]. */
interface LinkableTextButton {
    @Composable
    fun Composable(modifier: Modifier, text: String, dest: String, textStyle: TextStyle)
}

/**
 * Shows [text], where Markdown links `[label](url)` become [link] buttons and the rest plain
 * text, one below the other.
 */
@Composable
fun LinkableText(
    modifier: Modifier = Modifier,
    text: String,
    style: TextStyle,
    link: LinkableTextButton,
) {
    Column(modifier) {
        linkableSpans(text).forEach { span ->
            when (span) {
                is LinkableSpan.Plain -> platformTextColored(span.text, style = style)
                is LinkableSpan.Link -> link.Composable(Modifier, span.text, span.url, style)
            }
        }
    }
}

private val markdownLink = Regex("""\[([^\]]*)]\(([^)]*)\)""")

// "a [b](c) d" gives Plain("a"), Link("b", "c"), Plain("d"); blank stretches are dropped.
internal fun linkableSpans(text: String): List<LinkableSpan> {
    val spans = mutableListOf<LinkableSpan>()
    var start = 0
    fun plain(end: Int) = text.substring(start, end).trim().takeIf { it.isNotEmpty() }?.let { spans += LinkableSpan.Plain(it) }
    markdownLink.findAll(text).forEach {
        plain(it.range.first)
        spans += LinkableSpan.Link(it.groupValues[1], it.groupValues[2])
        start = it.range.last + 1
    }
    plain(text.length)
    return spans
}
