/*
 * Produces names such as IMG- followed by local date and time to the second, building a fresh
 * formatter per call.
 */
package net.selnelix.android.ui.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object DefaultImageFilename: () -> String {
    override fun invoke(): String {
        val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        return "IMG-" + dateFormat.format(Date())
    }
}
