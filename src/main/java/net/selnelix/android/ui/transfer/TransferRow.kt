package net.selnelix.android.ui.transfer

import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import net.selnelix.android.ui.list.ListRowText
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.sizeBytes
import net.selnelix.shared.Strings
import net.selnelix.shared.transferName

/**
 * The transfer being created: its thumbnails, name and size, dimmed while it is not [active].
 * Empty while there is no transfer. The start is kept clear for the header's back button.
 */
@Composable
fun TransferRow(transfer: Transfer?, active: Boolean) {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 64.dp, end = 16.dp, top = 12.dp, bottom = 12.dp)
            .alpha(if (active) 1f else 0.3f),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (transfer != null) {
            TransferThumbnailStack(Modifier.size(48.dp), transfer)
            ListRowText(
                title = Strings.transferName(transfer, true),
                subtitle = Formatter.formatShortFileSize(context, transfer.sizeBytes),
            )
        }
    }
}
