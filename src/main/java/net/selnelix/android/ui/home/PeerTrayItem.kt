/*
 * A closed set of item kinds: two fixed help entries and one wrapped libblip Peer.
 */
package net.selnelix.android.ui.home

sealed class PeerTrayItem {
    data object HelpSendToOtherPeople : PeerTrayItem()
    data object HelpSendToYourDevices : PeerTrayItem()
    data class Peer(val peer: net.selnelix.libblip.Peer) : PeerTrayItem()
}
