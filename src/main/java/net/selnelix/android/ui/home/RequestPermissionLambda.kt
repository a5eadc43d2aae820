/*
 * Zero-argument callback that passes its stored permission state to
 * NuancedPermissionState.requestPermission each time it is invoked.
 */
package net.selnelix.android.ui.home

import kotlin.jvm.internal.Lambda
import net.selnelix.android.ui.util.NuancedPermissionState

internal class RequestPermissionLambda(
    private val permissionState: NuancedPermissionState
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke(  ) {
           NuancedPermissionState.requestPermission(permissionState)
    }

}
