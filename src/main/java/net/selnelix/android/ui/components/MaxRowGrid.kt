/*
 * Lays items out in a grid whose column count is derived from the available width, filling rows
 * left to right and cutting off after maxRows rows. Rows are added up to minRows, and every row
 * gets the full number of equal-width cells, so a cell without an item shows the optional
 * placeholder or stays empty at the item width.
 */
package net.selnelix.android.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

@Composable
fun <T> MaxRowGrid(
    modifier: Modifier = Modifier,
    items: List<T>,
    minRows: Int = 1,
    maxRows: Int,
    minItemWidth: Dp,
    spacing: Dp = 12.dp,
    placeholder: (@Composable () -> Unit)? = null,
    content: @Composable (T) -> Unit
) {
    BoxWithConstraints(modifier = modifier) {
        // As many columns as fit at the minimum item width, at least one; the items then share the
        // leftover width.
        val columns = max(1, ((maxWidth + spacing) / (minItemWidth + spacing)).toInt())
        // Example: maxWidth 360dp, minItemWidth 100dp and spacing 12dp give 372 / 112 = 3.3, so 3
        // columns, each (360 - 24) / 3 = 112dp wide.
        val itemWidth = (maxWidth - spacing * (columns - 1)) / columns
        val rows = max(minRows, ceil((min(items.size, maxRows * columns)).toDouble() / columns).toInt())

        // Items beyond maxRows full rows are dropped; with 3 columns, maxRows 2 and 7 items, only
        // 6 are shown.
        val itemsCount = min(items.size, maxRows * columns)

        Column(
            verticalArrangement = Arrangement.spacedBy(spacing),
            horizontalAlignment = Alignment.Start
        ) {
            for (row in 0 until rows) {
                val startIndex = row * columns
                // This is zero or negative for rows added only to reach minRows, so every cell in
                // such a row gets the placeholder.
                val rowItemCount = min(itemsCount - startIndex, columns)
                Row(
                    modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                    horizontalArrangement = Arrangement.spacedBy(spacing, Alignment.Start),
                    verticalAlignment = Alignment.Top
                ) {
                    for (col in 0 until columns) {
                        Box(modifier = Modifier.width(itemWidth),
                            contentAlignment = Alignment.TopStart) {
                            if (col < rowItemCount) {
                                content(items[startIndex + col])
                            } else {
                                placeholder?.invoke()
                            }
                        }
                    }
                }
            }
        }
    }
}
