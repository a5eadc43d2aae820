package net.selnelix.shared

import kotlin.math.log10
import kotlin.math.pow

/**
 * Given a number of bytes, return a string formatted in a human readable format e.g. 1 KB, 2 GB, 3
 * TB.
 *
 * @return A formatted string or "<out of bounds>" if past yobibytes.
 */
fun String.Companion.formatBytes(bytes: Long): String {
  // Zero and negative counts both give "0 B".
  if (bytes <= 0) return "0 B"
  val value = bytes.toDouble()

  val magnitudeBase = 1024.0
  // For example, 1572864 bytes gives exponent 2, and 1572864 / 1024² = 1.5, which prints "1.5 MB".
  val exponent = (log10(value) / log10(magnitudeBase)).toInt()

  val magnitude = arrayOf("B", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB").getOrNull(
    exponent
  ) ?: return "<out of bounds>"

  val digitsPrecision = if (magnitude == "B" || magnitude == "KB") 0 else 1

  val formatted =
    format("%.${digitsPrecision}f", (value / magnitudeBase.pow(exponent)).toFloat())
  // Dropping ".0" turns "2.0 MB" into "2 MB".
  return "${formatted.removeSuffix(".0")} $magnitude"
}
