/*
 * Pairs a permission's current status with a suspending request that returns a status.
 */
package net.selnelix.android.ui.util

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus

@OptIn(ExperimentalPermissionsApi::class)
data class SuspendingPermissionState(
    val status: PermissionStatus,
    val request: suspend () -> PermissionStatus,
)
