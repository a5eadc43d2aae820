/*
 * Represents a thumbnail's state: none, pending, or holding a Drawable.
 */
package net.selnelix.android.filetypes

import android.graphics.drawable.Drawable

sealed class Thumbnail {
    data object None : Thumbnail()
    data object Pending : Thumbnail()
    data class Some(val drawable: Drawable) : Thumbnail()
}
