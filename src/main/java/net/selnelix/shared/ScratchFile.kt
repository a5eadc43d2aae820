package net.selnelix.shared

import io.ktor.http.Url

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format.FormatStringsInDatetimeFormats
import kotlinx.datetime.format.byUnicodePattern
import kotlinx.datetime.toLocalDateTime

import okio.FileSystem
import okio.Path.Companion.toPath
import okio.buffer

/**
 * Writes temporary files into the scratch directory.
 */
object ScratchFile {
    /**
     * Write [bytes] to a file in the scratch directory.
     *
     * @param nameHint Without extension. The final name is
     *   `${nameHint}-${yyyyMMdd_HHmmssSS}.ext`.
     * @param ext Desired filename extension **without** the leading dot
     *   (e.g. `"url"`).
     * @param bytes Raw bytes to write.
     * @return Absolute path of the created file on disk.
     */
    @OptIn(FormatStringsInDatetimeFormats::class)
    fun writeTempFile(nameHint: String, ext: String, bytes: ByteArray): String {
        // Characters that are not allowed in file names are replaced with '-'.
        val sanitized = nameHint.trim().replaceChars("-", "|\\?*<\":>+[]/'".toCharArray().asList())
        val dateFormat = LocalDateTime.Format { byUnicodePattern("yyyyMMdd_HHmmssSS") }
        // The timestamp uses the device's local time zone.
        val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        val dateString = dateFormat.format(now)
        val fileName = "$sanitized-$dateString.$ext"
        val path = "$scratchPath/$fileName"

        // Creates the scratch directory on first use and does nothing if it already exists.
        FileSystem.SYSTEM.createDirectories(scratchPath.toPath())
        // mustCreate makes the write fail if the file already exists. Names differ only by the
        // timestamp, so two writes with the same hint within one timestamp tick collide.
        FileSystem.SYSTEM.sink(path.toPath(), mustCreate = true).buffer().use { it.write(bytes) }
        return path
    }

    /**
     * Write an [InternetShortcut] to a temp file with the URL serialized in the
     * Internet-Shortcut INI format.
     */
    fun writeInternetShortcut(shortcut: InternetShortcut): String {
        val url: Url = shortcut.url
        val targetLine = "URL=$url"
        val titleLine = shortcut.title?.let { "Title=$it" }
        // A missing title drops its line. Lines are joined with CRLF and there is no trailing line
        // break.
        val body = listOfNotNull(
            "[InternetShortcut]",
            targetLine,
            titleLine,
        ).joinToString("\r\n")

        // Without a title the file is named after the URL host, which is then sanitized like any
        // other hint.
        val fallbackBase = shortcut.title
            ?: "Link from ${url.host}"

        return writeTempFile(
            nameHint = fallbackBase,
            ext = "url",
            bytes = body.encodeToByteArray(),
        )
    }
}
