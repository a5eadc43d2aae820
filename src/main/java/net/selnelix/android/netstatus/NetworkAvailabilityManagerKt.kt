/*
 * Registers a default-network callback that turns system connectivity changes into
 * NetworkAvailable or NetworkUnavailable events passed to dispatch. The network counts as
 * available only when it reports both the internet and validated capabilities, and losing the
 * network counts as unavailable. A per-callback tri-state flag suppresses repeats, so dispatch
 * sees only changes. Each call registers a separate callback with its own flag.
 */
package net.selnelix.android.netstatus

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import net.selnelix.libblip.event.Event
import net.selnelix.libblip.event.NetworkAvailable
import net.selnelix.libblip.event.NetworkUnavailable

import okio.ByteString

/**
 * Reports network availability changes from the system to [dispatch].
 */
fun NetworkAvailabilityManager.observeAndDispatchToCore(context: Context, dispatch: (Event) -> Unit) {
    val dispatchAvailabilityEvent = fun(isAvailable: Boolean) {
        if (isAvailable) {
            dispatch(NetworkAvailable("unknown", ByteString.EMPTY))
        } else {
            dispatch(NetworkUnavailable(ByteString.EMPTY))
        }
    }

    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val defaultNetworkCallback = object : ConnectivityManager.NetworkCallback() {
        // Null until the first report, so the first callback always dispatches, whichever state it
        // finds.
        private var currentAvailability: Boolean? = null

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)

            val hasInternetCapability = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            val hasValidatedCapability = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            // A network that has internet but is not yet validated counts as unavailable: true &&
            // false gives false.
            val availability = hasInternetCapability && hasValidatedCapability

            // Only report availability transitions.
            if (currentAvailability != availability) {
                currentAvailability = availability
                dispatchAvailabilityEvent(availability)
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            // Shares the same flag, so a loss right after an unavailable capability change sends
            // nothing.
            if (currentAvailability != false) {
                currentAvailability = false
                dispatchAvailabilityEvent(false)
            }
        }
    }

    connectivityManager.registerDefaultNetworkCallback(defaultNetworkCallback)
}
