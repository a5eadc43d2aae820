package net.selnelix.android.ui.navigation

import androidx.navigation.NavHostController
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlin.random.Random

/**
 * Calls [navigate] with a fresh request key, then waits until the current back stack entry is
 * shown again (or has left the back stack) and returns the result stored under that key, if any.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T> NavHostController.awaitNavigationResult(
    navigate: (requestKey: Int) -> Unit
): T? {
    val requestKey = Random.nextInt()
    // Captured before navigating so it refers to the calling screen, not the destination.
    val entry = currentBackStackEntry
        ?: throw IllegalStateException("navController missing back stack")

    navigate(requestKey)

    // Cancelling the caller does not abort this wait, so the stored result is still removed once
    // the entry returns.
    return withContext(NonCancellable) {
        // Returns null when the entry leaves the back stack without being shown again.
        currentBackStackEntryFlow
            .filter { it == entry || entry !in currentBackStack.value }
            .map { it == entry }
            .first()
            .takeIf { it }
            ?.run { NavigationResultStore.results.remove(requestKey) as T? }
    }
}

/** Results written by destinations, kept until the caller's [awaitNavigationResult] takes them. */
object NavigationResultStore {
    val results: MutableMap<Int, Any?> = mutableMapOf()
}

/** Given to a destination opened by [awaitNavigationResult]; stores its result under [requestKey]. */
class NavResultWriter<T>(val requestKey: Int) {
    fun write(result: T) {
        NavigationResultStore.results[requestKey] = result
    }
}
