/*
 * Turns the gallery route's JSON-encoded url list back into Uri objects for the wrapped content,
 * reversing Screens.Gallery.toRoute.
 */
package net.selnelix.android.ui.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class GalleryComposable(private val content: @Composable (entry: NavBackStackEntry, urls: List<Uri>) -> Unit) {
    @Composable
    operator fun invoke(
        scope: @Suppress("UNUSED_PARAMETER") AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // An absent argument becomes an empty string, which the JSON decoder rejects with an
        // exception rather than turning into an empty list.
        val urlsString = entry.arguments?.getString("urls") ?: ""
        val urlsArray = Json.decodeFromString<List<String>>(urlsString)
        content(entry, urlsArray.map { Uri.parse(it) })
    }
}
