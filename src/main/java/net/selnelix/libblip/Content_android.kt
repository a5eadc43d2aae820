package net.selnelix.libblip

import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.URLConnection
import net.selnelix.shared.AndroidApp

/** A picked file's name, size and type. */
internal class ContentInfo(val name: String, val size: Long, val mimeType: String)

/** Describes [path]: a content:// URI (asked of the app's ContentResolver) or a file path. */
internal fun contentInfo(path: String): ContentInfo {
  if (!path.startsWith("content://")) {
    val file = File(path.removePrefix("file://"))
    return ContentInfo(file.name, file.length(), mimeTypeOf(file.name))
  }
  val uri = Uri.parse(path)
  val resolver = AndroidApp.context.contentResolver
  var name: String? = null
  var size = 0L
  resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use {
    if (it.moveToFirst()) {
      name = it.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { i -> i >= 0 }?.let(it::getString)
      // A SIZE column that is missing or null leaves the size at 0.
      size = it.getColumnIndex(OpenableColumns.SIZE).takeIf { i -> i >= 0 && !it.isNull(i) }?.let(it::getLong) ?: 0L
    }
  }
  /**
   * The fallbacks run in order: the provider's display name, then the URI's last path segment,
   * then "file".
   */
  val fileName = name ?: uri.lastPathSegment ?: "file"
  return ContentInfo(fileName, size, resolver.getType(uri) ?: mimeTypeOf(fileName))
}

internal fun openContent(path: String): InputStream =
  if (path.startsWith("content://")) {
    // openInputStream may return null, which is turned into FileNotFoundException so that callers
    // catch one kind of failure.
    AndroidApp.context.contentResolver.openInputStream(Uri.parse(path)) ?: throw FileNotFoundException(path)
  } else {
    File(path.removePrefix("file://")).inputStream()
  }

private fun mimeTypeOf(name: String): String = URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"

/** [name], or "name (n).ext" with the first n for which [taken] is false. */
internal fun freeName(name: String, taken: (String) -> Boolean): String {
  if (!taken(name)) return name
  // A leading dot or no dot puts the whole name before the counter: if "a.txt" is taken it gives
  // "a (1).txt", and ".env" gives ".env (1)".
  val dot = name.lastIndexOf('.').takeIf { it > 0 } ?: name.length
  // The sequence has no end, and first returns its first name that [taken] rejects; "a (1).txt" is
  // tried before "a (2).txt".
  return generateSequence(1) { it + 1 }
    .map { "${name.substring(0, dot)} ($it)${name.substring(dot)}" }
    .first { !taken(it) }
}
