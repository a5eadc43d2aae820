/*
 * Gives one PathDecoder, built on first access, from the public Documents and Downloads directory
 * paths.
 */
package net.selnelix.libblip

import android.os.Environment

internal val PathDecoder.Companion.shared: PathDecoder by lazy {
    val documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath
    val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
    PathDecoder(documents, downloads)
}
