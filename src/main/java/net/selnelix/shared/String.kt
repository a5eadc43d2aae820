package net.selnelix.shared

fun String.replaceChars(replacement: String?, needles: List<Char>): String {
  return buildString {
    // Each character found in needles is replaced by the whole replacement string (removed for a
    // null one), and all other characters are kept.
    for (char in this@replaceChars) {
      append(if (needles.contains(char)) replacement.orEmpty() else char)
    }
  }
}
