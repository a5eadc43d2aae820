/*
 * Keeps the audio picker's title bar content as one shared lambda instance for TitlebarLockup.
 */
package net.selnelix.android.ui.audiopicker

import androidx.compose.runtime.Composable
import net.selnelix.android.ui.lockups.TitlebarLabel

internal object AudioPickerScreenSingletons {
    @JvmField
    val titleBar: @Composable () -> Unit = {
        TitlebarLabel(text = "Choose audio file")
    }
}
