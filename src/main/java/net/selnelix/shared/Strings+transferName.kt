package net.selnelix.shared

import net.selnelix.libblip.frontend.Transfer

/**
 * A transfer's title from its top-level items: "a.jpg" for one; for three, "a.jpg and 2 more"
 * in the user's own screens ([forClient]) and "3 items" in text shown to the other side. With no
 * items known yet, the transfer's description, or "files".
 */
fun Strings.transferName(transfer: Transfer, forClient: Boolean): String {
    val names = transfer.metadata?.items?.keys.orEmpty().filter { '/' !in it }.sorted()
    return when {
        names.isEmpty() -> transfer.description.ifBlank { "files" }
        names.size == 1 -> names.first()
        forClient -> "${names.first()} and ${names.size - 1} more"
        else -> "${names.size} items"
    }
}
