package net.selnelix.shared

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DesktopWindows
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material.icons.rounded.Laptop
import androidx.compose.material.icons.rounded.Smartphone
import androidx.compose.material.icons.rounded.Tablet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import java.io.File
import net.selnelix.libblip.DeviceKind
import net.selnelix.libblip.Peer
import net.selnelix.libblip.User
import net.selnelix.libblip.logger

/** Something that gives a painter once composed (a vector, a drawable resource …). */
fun interface Paintable {
    @Composable
    fun painter(): Painter
}

/** The colours of an avatar circle: [background] behind its [content] (icon or initials). */
data class AvatarAppearance(val background: Color, val content: Color)

/** The platform's avatar look: its colours and its stock icons. */
interface AvatarTheme {
    val icons: Icons

    @Composable
    fun currentAppearance(): AvatarAppearance

    class Icons(
        val device: Paintable,
        val yourDevices: Paintable,
        val otherPeople: Paintable,
    )
}

val LocalAvatarTheme = compositionLocalOf<AvatarTheme> { logger.fatal("CompositionLocal LocalAvatarTheme not present") }

/** A circle in [appearance]'s colours showing the icon [icon] picks from the theme's set. */
@Composable
fun Avatar(
    modifier: Modifier = Modifier,
    appearance: AvatarAppearance = LocalAvatarTheme.current.currentAppearance(),
    icon: (AvatarTheme.Icons) -> Paintable,
) {
    AvatarCircle(modifier, appearance) {
        Image(
            icon(LocalAvatarTheme.current.icons).painter(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize().padding(6.dp),
            colorFilter = ColorFilter.tint(appearance.content),
        )
    }
}

/** A device's kind icon. */
@Composable
fun Avatar(modifier: Modifier = Modifier, kind: DeviceKind) {
    val vector = when (kind) {
        DeviceKind.Phone -> Icons.Rounded.Smartphone
        DeviceKind.Tablet -> Icons.Rounded.Tablet
        DeviceKind.Laptop -> Icons.Rounded.Laptop
        DeviceKind.Desktop -> Icons.Rounded.DesktopWindows
        DeviceKind.GenericDevice -> Icons.Rounded.Devices
    }
    val painter = rememberVectorPainter(vector)
    Avatar(modifier) { Paintable { painter } }
}

/** A user's picture (a file under the Core's filesDir) when there is one, else the initials of the name. */
@Composable
fun Avatar(modifier: Modifier = Modifier, user: User) {
    val appearance = LocalAvatarTheme.current.currentAppearance()
    AvatarCircle(modifier, appearance) {
        if (user.avatar.isNotEmpty()) {
            AsyncImage(
                model = File(LocalCore.current.flavor.filesDir, user.avatar),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            platformTextColored(
                initials(user.name.ifBlank { user.email }),
                style = TextStyle(color = appearance.content, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center),
            )
        }
    }
}

/** A person shows their picture or initials; a device shows its kind. */
@Composable
fun Avatar(modifier: Modifier = Modifier, peer: Peer) = when (peer) {
    is Peer.User -> Avatar(modifier, user = peer.user)
    is Peer.Device -> Avatar(modifier, kind = peer.device.kind)
}

@Composable
private fun AvatarCircle(modifier: Modifier, appearance: AvatarAppearance, content: @Composable () -> Unit) {
    Box(
        modifier = modifier.clip(CircleShape).background(appearance.background),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

// "Jane Smith" gives "JS", "jane" gives "J".
private fun initials(name: String): String =
    name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2).joinToString("") { it.take(1).uppercase() }
