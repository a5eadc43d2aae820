package net.selnelix.android.ui.home

import net.selnelix.libblip.frontend.Transfer

/**
 * The home grid's order: newest transfer first.
 */
internal class HomeScreenTransferComparator : Comparator<Transfer> by compareByDescending({ it.created_at })
