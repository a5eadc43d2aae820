package net.selnelix.android.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.list.PeerListRow
import net.selnelix.android.ui.util.rememberUmbrellaContentPickerLauncher
import net.selnelix.libblip.PeerPickerContent
import net.selnelix.libblip.PeerPickerViewModel
import net.selnelix.libblip.asString

/**
 * The search overlay shown while the top bar's search is open: the people found for the query, or
 * the user's other devices and people before one is typed. Tapping a peer opens the send menu; the
 * picked content becomes a transfer to that peer, and the search closes once it is created.
 */
@Composable
internal fun TransferSheet(
    peerPickerViewModel: PeerPickerViewModel,
    peerPickerContent: State<PeerPickerContent>,
    navController: NavController,
    searchOpen: MutableState<Boolean>,
) {
    // The destination's scope, as in HomeScreen: a pick outlives a visit to the audio picker.
    val scope = LocalLifecycleOwner.current.lifecycleScope
    val contentPicker = rememberUmbrellaContentPickerLauncher()
    val onSelected = remember { PeerContentLoader(scope, contentPicker) { searchOpen.value = false } }
    val results = when (val content = peerPickerContent.value) {
        is PeerPickerContent.SearchResults -> content.results
        is PeerPickerContent.Peers -> content.devices.filterNot { it.device.isCurrent } + content.people
    }
    LazyColumn(Modifier.fillMaxSize().background(LocalAndroidColors.current.background)) {
        items(results, key = { it.id.asString() }) { peer ->
            val menuOpen = remember { mutableStateOf(false) }
            Box {
                PeerListRow(peer = peer, onClick = { menuOpen.value = true })
                SendMenuContent(menuOpen) { type -> onSelected(peer.id, type) }
            }
        }
    }
}
