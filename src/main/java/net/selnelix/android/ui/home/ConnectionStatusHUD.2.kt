package net.selnelix.android.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.selnelix.android.ui.components.HUD
import net.selnelix.libblip.frontend.MessagingStatus

/**
 * Overlay that hides itself once the messaging connection reaches OPEN.
 */
@Composable
fun ConnectionStatusHUD(status: MessagingStatus) {
    // Presented for every status except OPEN, so all other states show the same "Connecting..."
    // text.
    HUD(
        modifier = Modifier.padding(bottom = 16.dp),
        isPresented = status != MessagingStatus.OPEN,
        weight = 120,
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
