package net.selnelix.libblip

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import net.selnelix.libblip.event.AbandonSearch
import net.selnelix.libblip.event.BlockUserRequested
import net.selnelix.libblip.event.RemovePeerRequested
import net.selnelix.libblip.event.Search
import net.selnelix.libblip.frontend.State

/** What a peer picker lists: the user's own devices and people, or the results of a search. */
sealed class PeerPickerContent {
  data class Peers(val devices: List<Peer.Device>, val people: List<Peer.User>) : PeerPickerContent()

  data class SearchResults(
    val query: String,
    val status: net.selnelix.libblip.frontend.Search.Status,
    val results: List<Peer.User>,
  ) : PeerPickerContent()

  companion object {
    fun from(state: State, searchId: String): PeerPickerContent {
      val search = state.searches[searchId]
      if (search != null && search.query.isNotBlank()) {
        return SearchResults(search.query, search.status, search.results.map { Peer.User(it) })
      }
      val users = state.usersOrDefault
      val me = state.currentUser
      return Peers(
        devices = me?.devices?.values?.sortedByName()?.sortedCurrentDeviceFirst()?.toPeers(me.id).orEmpty(),
        people = users.connections.mapNotNull { users.byId[it] }.map { Peer.User(it) },
      )
    }
  }
}

/** One peer picker's search: a search id of its own, the query typed, and the content to show. */
class PeerPickerViewModel(private val core: Core, val searchId: String) {
  val content: StateFlow<PeerPickerContent> = core.state.derivedStateFlow { PeerPickerContent.from(it, searchId) }
  val searchQuery = MutableStateFlow("")

  fun updateSearchQuery(query: String) {
    searchQuery.value = query
    core.dispatch(Search(searchId, query))
  }

  fun retrySearch() = core.dispatch(Search(searchId, searchQuery.value))

  fun blockUser(peerId: PeerId) = core.dispatch(BlockUserRequested(peerId.userId))

  fun removePeer(peerId: PeerId) = core.dispatch(RemovePeerRequested(peerId))

  /** Drops the search from the state; call when the picker goes away. */
  fun abandonSearch() = core.dispatch(AbandonSearch(searchId))
}
