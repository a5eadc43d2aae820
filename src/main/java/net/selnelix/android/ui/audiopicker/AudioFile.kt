/*
 * Data holder for one audio item: optional title, artist, duration, plus content Uri.
 */
package net.selnelix.android.ui.audiopicker

import android.net.Uri

internal data class AudioFile(
    val title: String?,
    val artist: String?,
    val duration: Int?,
    val contentUri: Uri
)
