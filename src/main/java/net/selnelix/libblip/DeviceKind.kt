package net.selnelix.libblip

import com.squareup.wire.WireEnum

/**
 * Kind of a device (blip.DeviceKind); wire value 1 is not used.
 */
public enum class DeviceKind(
  override val `value`: Int,
) : WireEnum {
  GenericDevice(0),
  Phone(2),
  Tablet(3),
  Laptop(4),
  Desktop(5),
  ;

  public companion object {
    @JvmField
    public val ADAPTER: DeviceKindAdapter = DeviceKindAdapter(DeviceKind::class, GenericDevice)

    @JvmStatic
    public fun fromValue(`value`: Int): DeviceKind? = ADAPTER.fromValue(value)
  }
}
