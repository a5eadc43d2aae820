package net.selnelix.shared

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import io.github.vinceglb.filekit.core.FileKit

var initialized = false
private val lock = Any()

// Walks the context wrapper chain to find the hosting activity.
fun findActivity(context: Context): ComponentActivity? = when (context) {
    is ComponentActivity -> context
    is ContextWrapper -> findActivity(context.baseContext)
    else -> null
}

@Composable
actual fun rememberContentPickerLauncher(): suspend (options: ContentPicker.Options) -> List<String> {
    val context = LocalContext.current
    // The returned launcher maps a null result to an empty list.
    return remember<suspend (ContentPicker.Options) -> List<String>> {
        // The lock ensures FileKit.init runs at most once, even when several launchers are
        // remembered concurrently.
        synchronized(lock) {
            if (!initialized) {
                findActivity(context)?.let {
                    FileKit.init(it)
                }
                // Set even when no activity is found, so init is never retried.
                initialized = true
            }
        }
        { ContentPicker.launch(it) ?: emptyList() }
    }
}
