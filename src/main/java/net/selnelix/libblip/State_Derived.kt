/*
 * Derives from frontend State the signed-in user, whether onboarding reached its Complete step,
 * and an empty Users fallback.
 */
package net.selnelix.libblip

import net.selnelix.libblip.frontend.Onboarding
import net.selnelix.libblip.frontend.State
import net.selnelix.libblip.frontend.Users

import okio.ByteString

internal val State.currentUser: User?
  get() {
    val authentication = auth ?: return null
    // This is also null when the authenticated user id has no entry in the map.
    return usersOrDefault.byId[authentication.user_id]
  }

internal val State.isOnboardingComplete: Boolean
  get() = onboarding?.thisStep?.kind == Onboarding.Step.Kind.Complete

internal val State.usersOrDefault: Users
  get() = users ?: Users(
    byId = mapOf(),
    currentDevices = mapOf(),
    connections = listOf(),
    supportDevice =  ByteString.EMPTY,
  )
