/*
 * Wraps a lazy list scope so that some items can be selected and highlighted. Every item added
 * here advances a running count, so each selectable item gets a sequential selectable number in a
 * shared map. Selection events report that number to onSelection, and highlightItem takes the same
 * number.
 */
package net.selnelix.shared

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class SelectableLazyListScope(
    private val underlying: LazyListScope,
    private val onSelection: (itemIndex: Int) -> Unit,
) : LazyListScope by underlying {
    private data class SelectableItemInfo(
        val itemIndex: Int,
        val isHighlighted: MutableStateFlow<Boolean>,
        val onSelected: MutableSharedFlow<Unit>,
    )

    /**
     * Keys run 0, 1, 2… in the order selectable items are registered, across every call to
     * addSelectableItems.
     */
    private val itemInfos = hashMapOf<Int, SelectableItemInfo>()
    /**
     * Counts every item added through this scope, whether selectable or not.
     */
    private var totalItemCount: Int = 0

    override fun item(
        key: Any?,
        contentType: Any?,
        content: @Composable LazyItemScope.() -> Unit,
    ) {
        totalItemCount++
        underlying.item(key, contentType, content)
    }

    override fun items(
        count: Int,
        key: ((index: Int) -> Any)?,
        contentType: (index: Int) -> Any?,
        itemContent: @Composable LazyItemScope.(index: Int) -> Unit,
    ) {
        totalItemCount += count
        underlying.items(count, key, contentType, itemContent)
    }

    fun addSelectableItems(
        itemCount: Int,
        contentType: (itemIndex: Int) -> Any?,
        isSelectable: (itemIndex: Int) -> Boolean,
        content: @Composable LazyItemScope.(itemIndex: Int) -> Unit,
    ) {
        // Example: with 2 items already added and itemCount 4 selecting only odd indices, local
        // indices 1 and 3 get keys 0 and 1 and positions 3 and 5.
        val startingTotalItemCount = totalItemCount
        val itemIndices = mutableMapOf<Int, Int>()
        (0 until itemCount).filter(isSelectable).forEach { selectableItemIndex ->
            val newItemInfo = SelectableItemInfo(
                itemIndex = startingTotalItemCount + selectableItemIndex,
                isHighlighted = MutableStateFlow(false),
                onSelected = MutableSharedFlow(extraBufferCapacity = 1),
            )
            // Maps a local index to its key in itemInfos.
            itemIndices[selectableItemIndex] = itemInfos.size
            itemInfos[itemInfos.size] = newItemInfo
        }

        // Goes through this scope's own items override so totalItemCount grows and later additions
        // start at the right offset.
        items(
            itemCount,
            key = null,
            contentType = contentType,
        ) { itemIndex ->
            val itemInfoIndex = itemIndices[itemIndex]
            // Non-selectable items find no entry and get fresh flows that are never highlighted.
            val itemInfo = itemInfoIndex?.let { this@SelectableLazyListScope.itemInfos[it] }
            val selectableItemScope = SelectableLazyItemScope(
                isHighlighted = itemInfo?.isHighlighted ?: MutableStateFlow(false),
                onSelected = itemInfo?.onSelected ?: MutableSharedFlow(),
                underlying = this,
            )
            val onSelected = selectableItemScope.onSelected
            // Keyed on the flow, so the collector restarts if the item's flow instance changes.
            LaunchedEffect(key1 = onSelected) {
                onSelected.collect {
                    // Selecting the item that is already highlighted does nothing
                    if (!selectableItemScope.isHighlighted.value) {
                        // Reports the selectable number, not the list position.
                        itemInfoIndex?.let { this@SelectableLazyListScope.onSelection.invoke(it) }
                    }
                }
            }
            selectableItemScope.content(itemIndex)
        }
    }

    /**
     * Pass a selectable number as used by onSelection; null clears every highlight.
     */
    fun highlightItem(itemIndex: Int?) {
        itemInfos.forEach { (itemInfoIndex, itemInfo) ->
            itemInfo.isHighlighted.value = (itemIndex != null && itemInfoIndex == itemIndex)
        }
    }
}

/**
 * The item scope of a selectable item: its highlight and its selection events, with everything
 * else handed to the list's own item scope.
 */
class SelectableLazyItemScope(
    val isHighlighted: MutableStateFlow<Boolean>,
    val onSelected: MutableSharedFlow<Unit>,
    underlying: LazyItemScope,
) : LazyItemScope by underlying
