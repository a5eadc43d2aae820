/*
 * Sets up the isFromShareIntent route parameter so it defaults to false when omitted.
 */
package net.selnelix.android.ui.navigation

import androidx.navigation.NavArgumentBuilder

object IsFromShareIntentArgument : (NavArgumentBuilder) -> Unit {
    override fun invoke(builder: NavArgumentBuilder) {
        builder.apply {
            defaultValue = false
        }
    }
}
