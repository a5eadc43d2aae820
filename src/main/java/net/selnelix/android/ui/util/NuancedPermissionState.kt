/*
 * Pairs a granted flag with a request callback, and requestPermission runs that callback with
 * true. Equality and hashing use both fields, so the callback's own equals decides whether two
 * states match.
 */
package net.selnelix.android.ui.util

class NuancedPermissionState(
    private val doRequest: (Boolean) -> Unit,
    val granted: Boolean
) {

    companion object {
        fun requestPermission(self: NuancedPermissionState) {
            self.doRequest(true)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NuancedPermissionState) return false

        if (granted != other.granted) return false
        if (doRequest != other.doRequest) return false

        return true
    }

    override fun hashCode(): Int {
        var result = granted.hashCode()
        // For example, with granted true the result is 31 * 1231 + doRequest.hashCode().
        result = 31 * result + doRequest.hashCode()
        return result
    }

    override fun toString(): String {
        return "NuancedPermissionState(granted=$granted, doRequest=$doRequest)"
    }

}
