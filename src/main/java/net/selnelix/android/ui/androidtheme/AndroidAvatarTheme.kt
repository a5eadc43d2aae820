/*
 * Adapts the shared AvatarTheme for Android by wrapping vector icons as Paintables.
 */
package net.selnelix.android.ui.androidtheme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material.icons.rounded.People
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import net.selnelix.shared.AvatarAppearance
import net.selnelix.shared.AvatarTheme
import net.selnelix.shared.Paintable

/** Avatars in the palette's avatar colours, with Material icons for the stock avatars. */
class AndroidAvatarTheme(private val colors: AvatarAppearance) : AvatarTheme {
    /**
     * device and yourDevices draw the same Devices icon; each painter is remembered inside
     * whichever composition draws it.
     */
    override val icons = AvatarTheme.Icons(
        device = Paintable { rememberVectorPainter(Icons.Rounded.Devices) },
        yourDevices = Paintable { rememberVectorPainter(Icons.Rounded.Devices) },
        otherPeople = Paintable { rememberVectorPainter(Icons.Rounded.People) },
    )

    /**
     * Returns the constructor's colors whatever the current theme, so a palette change needs a new
     * instance.
     */
    @Composable
    override fun currentAppearance(): AvatarAppearance = colors
}
