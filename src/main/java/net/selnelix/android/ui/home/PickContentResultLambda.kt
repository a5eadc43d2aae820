/*
 * Converts a list of location strings into Uris with Uri.parse and hands them to onPicked.
 */
package net.selnelix.android.ui.home

import android.net.Uri
import kotlin.jvm.internal.Lambda

internal class PickContentResultLambda(
    private val onPicked: (List<Uri>) -> Unit
) : Lambda<Unit>(1), (List<String>) -> Unit {
    override fun invoke(locations: List<String>) {
        // An empty list returns without calling onPicked at all.
        if (!locations.isEmpty()) {
            onPicked(locations.map { Uri.parse(it) })
        }
    }
}
