/*
 * Bundles a drawable with an android.util.Size and a float scale.
 */
package net.selnelix.android.ui.transfer

import android.graphics.drawable.Drawable
import android.util.Size

data class StackedThumbnail(val size: Size, val scale: Float, val drawable: Drawable)
