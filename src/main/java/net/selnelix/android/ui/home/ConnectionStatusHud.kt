package net.selnelix.android.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.o
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CloudOff
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.shared.platformTextColored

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
            colorFilter = ColorFilter.tint(Color.e),
        )
        // The 1dp bottom padding lifts the text slightly off the icon's centre line. The style
        // copies hudStyle and overrides only size, alignment and colour.
        platformTextColored(
            text = "No network connection",
            modifier = Modifier.padding(bottom = 1.dp),
            style = LocalAndroidTextStyles.current.hudStyle.copy(
                fontSize = 16.sp,
                textAlign = TextAlign.e,
                color = Color.e,
            ),
        )
        // A trailing spacer built from 18.dp follows the text.
        Spacer(Modifier.o(18.dp))
    }
}
