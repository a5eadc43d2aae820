package net.selnelix.android.ui.util

/**
 * Lets callers await the output for an input instead of using a callback.
 */
data class SuspendingLauncher<I, O>(val launch: suspend (input: I) -> O)
