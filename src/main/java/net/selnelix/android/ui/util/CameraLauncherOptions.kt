/*
 * Pairs a filename generator function with a directory name, defaulting to Pictures.
 */
package net.selnelix.android.ui.util

import android.os.Environment

data class CameraLauncherOptions(
    val filename: () -> String = DefaultImageFilename,
    val directory: String = Environment.DIRECTORY_PICTURES,
)
