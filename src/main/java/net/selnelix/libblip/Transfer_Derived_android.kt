package net.selnelix.libblip

import android.net.Uri
import androidx.core.net.toUri
import bsarchive.Metadata

internal fun Metadata.resolveUri(vPath: String): Uri? {
    val originalPath = realPaths[vPath] ?: return null
    val decoder = PathDecoder.shared

    val uri = originalPath.removePrefix("documents://").takeIf { it != originalPath }?.let {
        "${decoder.documents}/$it"
    } ?: originalPath.removePrefix("downloads://").takeIf { it != originalPath }?.let {
        "${decoder.downloads}/$it"
    } ?: originalPath

    // Absolute filesystem paths get the file scheme, and any other value is parsed as it stands.
    return (if (uri.startsWith("/")) "file://$uri" else uri).toUri()
}

/**
 * Sorting the keys keeps the order stable, and keys without a realPaths entry are dropped.
 */
internal fun Metadata.resolveUris() = items.keys.sorted().mapNotNull { resolveUri(it) }
