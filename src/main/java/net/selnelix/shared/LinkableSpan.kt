/*
 * Pieces of text, each either plain or a link carrying its url.
 */
package net.selnelix.shared

sealed class LinkableSpan(val text: String) {
    class Plain(text: String) : LinkableSpan(text)
    class Link(text: String, val url: String) : LinkableSpan(text)
}
