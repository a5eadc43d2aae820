package net.selnelix.shared

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A LazyColumn whose items are added through a [SelectableLazyListScope]; selecting an item
 * highlights it.
 */
@Composable
fun SelectionList(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: SelectableLazyListScope.() -> Unit,
) {
    LazyColumn(modifier = modifier, contentPadding = contentPadding) {
        lateinit var scope: SelectableLazyListScope
        scope = SelectableLazyListScope(this) { scope.highlightItem(it) }
        scope.content()
    }
}
