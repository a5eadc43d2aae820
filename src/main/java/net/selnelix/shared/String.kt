package net.selnelix.shared

fun String.replaceChars(replacement: String?, needles: List<Char>): String {
  return buildString {
    // Each character found in needles is replaced by the whole replacement string, and all other
    // characters are kept.
    for (char in this@replaceChars) {
      val result = if (needles.contains(char)) replacement else char
      append(result)
    }
  }
}
