/*
 * Serializes and deserializes DeviceSettings in proto3 form, with field 1 holding the boolean
 * flag. Decoding walks every tag, keeping field 1 and collecting all other tags as unknown bytes.
 * Encoding writes the flag only when it is true, following proto3 default omission, and appends
 * the preserved unknown bytes. encodedSize applies the same rule so that its result agrees with
 * the encode output.
 */
package net.selnelix.libblip

import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import kotlin.reflect.KClass

/**
 * Serializer for device settings
 */
public class DeviceSettingsAdapter(
  fieldEncoding: FieldEncoding,
  messageReference: KClass<DeviceSettings>,
  typeUrl: String?,
  syntax: Syntax,
  identity: DeviceSettings?,
) : ProtoAdapter<DeviceSettings>(
  fieldEncoding,
  messageReference,
  typeUrl,
  syntax,
  identity
) {
  public override fun decode(reader: ProtoReader): DeviceSettings {
    // This default stands whenever field 1 is absent from the input.
    var allowDiagnostics = false
    val unknownFields = reader.forEachTag { tag ->
      when (tag) {
        // If field 1 appears more than once, the last value read wins.
        1 -> allowDiagnostics = ProtoAdapter.BOOL.decode(reader)
        else -> reader.readUnknownField(tag)
      }
    }
    return DeviceSettings(
      allowDiagnostics = allowDiagnostics,
      unknownFields = unknownFields
    )
  }

  public override fun encode(writer: ProtoWriter, `value`: DeviceSettings): Unit {
    if (value.allowDiagnostics != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1,
        value.allowDiagnostics)
    writer.writeBytes(value.unknownFields)
  }

  public override fun encode(writer: ReverseProtoWriter, `value`: DeviceSettings): Unit {
    // The reverse writer fills its output back to front, so writing the unknown bytes first places
    // them after field 1, matching the forward encoder.
    writer.writeBytes(value.unknownFields)
    if (value.allowDiagnostics != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1,
        value.allowDiagnostics)
  }

  /**
   * Drops unknown bytes but keeps the flag.
   */
  public override fun redact(`value`: DeviceSettings): DeviceSettings =
    DeviceSettings(value.allowDiagnostics, okio.ByteString.EMPTY)

  public override fun encodedSize(`value`: DeviceSettings): Int {
    // Example: a true flag with no unknown bytes gives 0 + 2, that is one tag byte and one value
    // byte.
    var size = value.unknownFields.size
    if (value.allowDiagnostics != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1,
        value.allowDiagnostics)
    return size
  }
}
