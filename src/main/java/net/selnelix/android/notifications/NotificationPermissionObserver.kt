/*
 * Exposes whether this app may post notifications as a Flow, re-reading the system setting every
 * two seconds and emitting only when the value changes.
 */
package net.selnelix.android.notifications

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive

object NotificationPermissionObserver {
    fun areNotificationsEnabled(context: Context): Flow<Boolean> = flow {
        // The loop runs until the collecting coroutine is cancelled.
        while (currentCoroutineContext().isActive) {
            NotificationManagerCompat.from(context).areNotificationsEnabled().let { emit(it) }

            // polls the setting periodically
            delay(2000L)
        }
    }.distinctUntilChanged()
}
