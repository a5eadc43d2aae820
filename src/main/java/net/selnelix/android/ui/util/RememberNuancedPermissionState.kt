/*
 * Exposes notification and runtime permission state to Compose, each paired with a request action.
 * On API 33 and later, notifications use the POST_NOTIFICATIONS runtime permission. Earlier
 * versions read NotificationManagerCompat, recheck it on each resume through ComposableLifecycle,
 * and send requests to the app's settings screen. rememberNuancedPermissionState records when each
 * request starts, so a denial that arrives almost at once can be redirected to settings.
 */
package net.selnelix.android.ui.util

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import java.time.Instant

@Composable
public fun ComposableLifecycle(
  owner: LifecycleOwner = LocalLifecycleOwner.current,
  onEvent: (LifecycleOwner, Lifecycle.Event) -> Unit
) {
  // Keyed on owner, so a new owner drops the old observer and registers a fresh one, and disposal
  // unregisters it.
  DisposableEffect(owner) {
    val observer = LifecycleEventObserver { source, event ->
      onEvent(source, event)
    }

    owner.lifecycle.addObserver(observer)
    onDispose {
      owner.lifecycle.removeObserver(observer)
    }
  }
}

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun rememberNotificationPermissionState(): NuancedPermissionState {
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    rememberNuancedPermissionState(
      permission = Manifest.permission.POST_NOTIFICATIONS
    )
  else {
    val context = LocalContext.current

    val notificationManager = remember {
      NotificationManagerCompat.from(context)
    }

    // Holds the last value read, and returning from settings fires ON_RESUME, which reads it
    // again.
    val notificationState = remember {
      mutableStateOf(
        notificationManager.areNotificationsEnabled()
      )
    }

    ComposableLifecycle { _, event ->
      if (event == Lifecycle.Event.ON_RESUME) {
        notificationState.value = notificationManager.areNotificationsEnabled()
      }
    }

    val isAllowed = notificationState.value
    NuancedPermissionState(
      {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
          data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivity(intent)
      },
      isAllowed
    )
  }
}

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun rememberNuancedPermissionState(permission: String): NuancedPermissionState {
  // Saveable, so the request time and redirect flag survive recreation of the activity while the
  // dialog is up.
  var lastRequestTime by rememberSaveable {
    mutableStateOf(Instant.MIN)
  }

  val context = LocalContext.current

  var allowSettingsRedirect by rememberSaveable {
    mutableStateOf(false)
  }

  val permissionState = rememberPermissionState(
    permission = permission,
    onPermissionResult = {
      if (!it && allowSettingsRedirect) {
        // Example: a request at 10,000 ms denied at 10,120 ms gives a diff of 120, under 350, so
        // settings open. A denial at 12,000 ms gives 2,000, and nothing happens.
        val diff = Instant.now().toEpochMilli() - lastRequestTime.toEpochMilli()

        // A denial this soon after the request means no dialog was shown, so open the app's settings instead.
        if (diff < 350) {
          Toast.makeText(context, "Permission is blocked, please allow in Settings", Toast.LENGTH_SHORT).show()

          val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context.packageName, null)
          }
          context.startActivity(intent)
        }
      }
    }
  )

  val isAllowed = permissionState.status.isGranted
  return NuancedPermissionState(
    {
      // The flag and time are stored before launching so that the result callback checks against
      // this request.
      allowSettingsRedirect = it
      lastRequestTime = Instant.now()
      permissionState.launchPermissionRequest()
    },
    isAllowed
  )
}
