/*
 * Immutable proto3 message holding one allow-diagnostics flag plus any unrecognized field bytes,
 * which are kept so they survive a decode and re-encode round trip. Equality and hashing cover
 * both parts, and serialization goes through the shared ADAPTER in the companion.
 */
package net.selnelix.libblip

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.Syntax
import okio.ByteString

/**
 * Device settings message
 */
public class DeviceSettings(
  /**
   * Whether diagnostics are allowed
   */
  public val allowDiagnostics: Boolean,
  unknownFields: ByteString,
) : Message<DeviceSettings, Nothing>(ADAPTER, unknownFields) {
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws; the annotation hides it from Kotlin callers, and the Nothing return type means
   * no builder is ever produced.
   */
  public override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is DeviceSettings) return false
    // Unknown bytes count toward equality, so the same flag with different unparsed bytes compares
    // unequal.
    if (unknownFields != other.unknownFields) return false
    return allowDiagnostics == other.allowDiagnostics
  }

  public override fun hashCode(): Int {
    var result = super.hashCode
    // Zero marks the cached hash as not yet computed, so a real hash of zero is recomputed on
    // every call.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + allowDiagnostics.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // Uses the proto field name rather than the Kotlin property name.
    result += """allow_diagnostics=$allowDiagnostics"""
    return result.joinToString(prefix = "DeviceSettings{", separator = ", ", postfix = "}")
  }

  public companion object {
    /**
     * Exposed as a static field for Java callers; identity is null, so no default instance is
     * supplied.
     */
    @JvmField
    public val ADAPTER: DeviceSettingsAdapter = DeviceSettingsAdapter(
      fieldEncoding = FieldEncoding.LENGTH_DELIMITED,
      messageReference = DeviceSettings::class,
      typeUrl =
          "type.googleapis.com/blip.DeviceSettings",
      syntax = Syntax.PROTO_3,
      identity = null,
    )
  }
}
