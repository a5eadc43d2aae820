/*
 * Holds an item count and an optional first item name for a transfer title.
 */
package net.selnelix.libblip

internal data class TransferTitleData(
  val numberOfItems: Int,
  val firstItemName: String?,
) {

  companion object
}
