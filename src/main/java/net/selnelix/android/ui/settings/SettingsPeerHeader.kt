/*
 * Top of a settings page for one Peer: a visual slot, then the peer's display name, then its
 * subtitle, all stacked and centered. The slot shows a 96.dp Avatar unless the caller passes other
 * content.
 */
package net.selnelix.android.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.libblip.Peer
import net.selnelix.libblip.displayName
import net.selnelix.libblip.subtitle
import net.selnelix.shared.Avatar
import net.selnelix.shared.platformTextColored

@Composable
public fun SettingsPeerHeader(
    modifier: Modifier = Modifier,
    peer: Peer,
    content: @Composable () -> Unit = { Avatar(Modifier.size(96.dp), peer = peer) },
) {
    // Full width is needed because CenterHorizontally centers children within the Column's own
    // width; a wrapped Column would hug its widest child.
    Column(
        modifier = modifier
            .fillMaxWidth(1f)
            .padding(start = 24.dp, end = 24.dp, bottom = 40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        content()

        // This 20.dp gap separates the slot from the name, while the 1.dp spacer below keeps the
        // name and subtitle tight together.
        Spacer(Modifier.height(20.dp))

        platformTextColored(
            text = peer.displayName(),
            style = LocalAndroidTextStyles.current.display.copy(
                textAlign = TextAlign.Center,
                fontSize = 24.sp,
            ),
        )

        Spacer(Modifier.height(1.dp))

        // LineBreak.Heading balances line lengths when a long subtitle wraps, and TextAlign.Center
        // centers each wrapped line.
        platformTextColored(
            text = peer.subtitle(),
            style = LocalAndroidTextStyles.current.defaultStyle.copy(
                textAlign = TextAlign.Center,
                lineBreak = LineBreak.Heading,
                color = LocalAndroidColors.current.subtitle,
                fontSize = 18.sp,
            ),
        )
    }
}
