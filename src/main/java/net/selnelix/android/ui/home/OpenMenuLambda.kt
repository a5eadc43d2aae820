package net.selnelix.android.ui.home

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

/**
 * Opens the menu by setting the shared state to true.
 */
internal class OpenMenuLambda(
    private val state: MutableState<Boolean>
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke(  ) {
           state.value = true
    }

}
