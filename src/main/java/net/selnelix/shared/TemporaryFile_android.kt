package net.selnelix.shared

import java.io.File

/**
 * Absolute path of the `scratch` folder inside the app's cache dir.
 */
val scratchPath: String by lazy {
    // Computed once, on first access, so AndroidApp.context must be set by then.
    File(AndroidApp.context.cacheDir, "scratch").absolutePath
}
