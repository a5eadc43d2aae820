/*
 * Holds a file's generic type icon together with the current state of its thumbnail.
 */
package net.selnelix.android.filetypes

import android.graphics.drawable.Drawable

data class FileIcon(
    val generic: Drawable,
    val thumbnail: Thumbnail,
) {
    companion object
}
