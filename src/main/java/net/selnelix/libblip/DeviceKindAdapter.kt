/*
 * Maps proto3 integer wire values to DeviceKind constants during Wire enum decoding; numbers with
 * no branch below yield null.
 */
package net.selnelix.libblip

import com.squareup.wire.EnumAdapter
import com.squareup.wire.Syntax
import kotlin.reflect.KClass

/**
 * Adapter for [DeviceKind] values
 */
public class DeviceKindAdapter(
  reference: KClass<DeviceKind>,
  identity: DeviceKind?,
) : EnumAdapter<DeviceKind>(
  reference,
  Syntax.PROTO_3,
  identity
) {
  public override fun fromValue(`value`: Int): DeviceKind? = when (value) {
      0 -> DeviceKind.GenericDevice
      // No branch exists for 1, so it falls through to else and returns null.
      2 -> DeviceKind.Phone
      3 -> DeviceKind.Tablet
      4 -> DeviceKind.Laptop
      5 -> DeviceKind.Desktop
      else -> null
    }
}
