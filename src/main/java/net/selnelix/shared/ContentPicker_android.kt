package net.selnelix.shared

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import io.github.vinceglb.filekit.core.FileKit

// Walks the context wrapper chain to find the hosting activity.
fun findActivity(context: Context): ComponentActivity? = when (context) {
    is ComponentActivity -> context
    is ContextWrapper -> findActivity(context.baseContext)
    else -> null
}

@Composable
fun rememberContentPickerLauncher(): suspend (options: ContentPicker.Options) -> List<String> {
    val context = LocalContext.current
    // The returned launcher maps a null result to an empty list.
    return remember<suspend (ContentPicker.Options) -> List<String>> {
        // Every new activity (one recreated after a rotation, say) hands FileKit its own
        // activity-result registry; a registry kept from a destroyed activity delivers nothing.
        findActivity(context)?.let {
            FileKit.init(it)
        }
        val launch: suspend (ContentPicker.Options) -> List<String> = { ContentPicker.launch(it) ?: emptyList() }
        launch
    }
}
