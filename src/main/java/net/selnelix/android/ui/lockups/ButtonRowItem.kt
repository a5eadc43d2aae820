/*
 * Lists the kinds of entry a button row can hold: a clickable icon, an icon that opens a context
 * menu, or a spacer.
 */
package net.selnelix.android.ui.lockups

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

sealed class ButtonRowItem {
    data class Icon(val painter: Painter, val description: String = "Back", val onClick: () -> Unit): ButtonRowItem()
    /**
     * The menu content gets a dismiss callback so that it can close itself.
     */
    data class IconMenu(val painter: Painter, val description: String = "Share", val contextMenu: @Composable ColumnScope.(onDismiss: () -> Unit) -> Unit): ButtonRowItem()
    data object IconSpacer: ButtonRowItem()
}
