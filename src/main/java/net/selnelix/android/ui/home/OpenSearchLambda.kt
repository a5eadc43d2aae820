package net.selnelix.android.ui.home

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

/**
 * Opens the search by setting the shared state to true.
 */
internal class OpenSearchLambda(
    private val searchOpen: MutableState<Boolean>
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke(  ) {
           searchOpen.value = true
    }

}
