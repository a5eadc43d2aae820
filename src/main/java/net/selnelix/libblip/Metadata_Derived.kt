package net.selnelix.libblip

import bsarchive.Metadata
import okio.Path.Companion.toPath

/**
 * Resolve a virtual path ("a.txt", "folder/a.txt") to an OS path, or null if unknown.
 *
 * documents:// and downloads:// paths are resolved against the device's documents and
 * downloads directories (null if they lead outside that directory); absolute paths are
 * returned as file:// URLs.
 */
fun Metadata.resolvePath(vPath: String): String? {
    // An unknown virtual path yields null.
    val raw = realPaths[vPath] ?: return null
    val pathDecoder = PathDecoder.shared
    val resolved = when {
        raw.startsWith("documents://") ->
            resolveInside(pathDecoder.documents, raw.removePrefix("documents://")) ?: return null
        raw.startsWith("downloads://") ->
            resolveInside(pathDecoder.downloads, raw.removePrefix("downloads://")) ?: return null
        else -> raw
    }
    return resolved.let { if (it.startsWith("/")) "file://$it" else it }
}

/** Joins [child] to [base], or null if the result does not stay inside [base]. */
private fun resolveInside(base: String, child: String): String? {
    // The unnormalized join is returned, but containment is judged on normalized copies.
    val resolved = PathUtil.resolve(base, child)
    val basePath = base.toPath(normalize = true)
    val resolvedPath = resolved.toPath(normalize = true)
    val baseSegments = basePath.segments
    val resolvedSegments = resolvedPath.segments
    // Containment means the base's segments are a prefix of the result, with no leftover "..". For
    // example, base "/docs" and child "../etc" normalize to "/etc", whose first segment "etc" is
    // not "docs", so the result is null.
    val inside = resolvedPath.isAbsolute == basePath.isAbsolute &&
        resolvedSegments.size >= baseSegments.size &&
        resolvedSegments.subList(0, baseSegments.size) == baseSegments &&
        resolvedSegments.drop(baseSegments.size).none { it == ".." }
    return if (inside) resolved else null
}

/** Paths of the top-level items of this archive. */
fun Metadata.topLevelKeys(): ArrayList<String> =
    items.keys
        .filterTo(arrayListOf()) { !it.contains("/") }

/** Total byte size across all file and folder items in this archive. */
fun Metadata.totalSize(): Long =
    items.values.sumOf { it.file_?.size ?: it.folder?.size ?: 0L }
