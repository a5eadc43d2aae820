package net.selnelix.shared

import io.ktor.http.Url

data class InternetShortcut(
    internal val url: Url,
    val title: String?
) {
    val urlString: String = url.toString()

    companion object;
}

fun InternetShortcut.Companion.parse(text: String, title: String?): InternetShortcut? {
    if (listOf(
            "http://",
            "https://",
        ).none { text.startsWith(it, ignoreCase = true) }
    ) {
        return null
    }
    if (' ' in text) {
        return null
    }
    // A parsing exception yields null instead of propagating.
    return runCatching { Url(text) }.getOrNull()?.let { InternetShortcut(it, title) }
}
