package network.connectivity;

import coil3.network.ConnectivityChecker;

// Reports the network as always available.
public final class AlwaysConnectedChecker implements ConnectivityChecker {
    /**
     * Never reports offline, whatever the device's actual connection state.
     */
    @Override
    public final boolean isOnline() {
        return true;
    }
}
