/*
 * Defines each item body as a top-level RowScope composable lambda, created once, that shows a
 * DropdownMenuItemContent with a fixed label.
 */
package net.selnelix.android.ui.peer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import net.selnelix.android.ui.components.DropdownMenuItemContent

// Contents of the peer dropdown menu items.
internal val removeLambda: @Composable RowScope.() -> Unit = {
    DropdownMenuItemContent(
        text = "Remove",
    )
}

/**
 * Has the same type as removeLambda, so either can be used as item content.
 */
internal val blockLambda: @Composable RowScope.() -> Unit = {
    DropdownMenuItemContent(
        text = "Block",
    )
}
