package net.selnelix.libblip

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import net.selnelix.libblip.event.Event
import net.selnelix.libblip.frontend.State

/**
 * The app's core: holds the [State] the UI shows, takes the UI's events through [dispatch],
 * keeps the State in <filesDir>/state.dat and talks to the server at [Flavor.serverAddr].
 */
class Core(
  val flavor: Flavor,
  val hardwareInfo: HardwareInfo,
  val userAgent: UserAgent,
) {
  private val mutableState = MutableStateFlow(State())
  val state: StateFlow<State> = mutableState

  val dispatch: (Event) -> Unit = { event -> handle(event) }

  private fun handle(event: Event) {
    TODO("core rules: $event")
  }
}
