package net.selnelix.android.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CloudOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.components.HUD
import net.selnelix.libblip.frontend.MessagingStatus
import net.selnelix.shared.platformTextColored

/**
 * Overlay that hides itself once the messaging connection reaches OPEN.
 */
@Composable
fun ConnectionStatusHUD(status: MessagingStatus) {
    // Presented for every status except OPEN, so all other states show the same "Connecting..."
    // text.
    HUD(
        modifier = Modifier.padding(bottom = 16.dp),
        visible = status != MessagingStatus.OPEN,
        width = 120.dp,
    ) {
        // Fixed content: it does not depend on the current status
        Text(
            text = "Connecting...",
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/** Cached `@Composable () -> Unit` for the offline banner: cloud-off icon and "No network connection". */
internal val connectionStatusHudLambda: @Composable () -> Unit = {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The icon sits 14dp in from the start edge with an 8dp gap before the text.
        androidx.compose.foundation.Image(
            imageVector = Icons.Rounded.CloudOff,
            contentDescription = "",
            modifier = Modifier.padding(start = 14.dp, end = 8.dp),
            colorFilter = ColorFilter.tint(Color.White),
        )
        // The 1dp bottom padding lifts the text slightly off the icon's centre line. The style
        // copies the default style and overrides only size, alignment and colour.
        platformTextColored(
            text = "No network connection",
            modifier = Modifier.padding(bottom = 1.dp),
            style = LocalAndroidTextStyles.current.defaultStyle.copy(
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                color = Color.White,
            ),
        )
        // A trailing spacer built from 18.dp follows the text.
        Spacer(Modifier.width(18.dp))
    }
}
