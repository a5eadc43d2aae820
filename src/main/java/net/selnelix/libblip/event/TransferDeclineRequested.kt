/*
 * Defines an immutable protobuf message carrying a transfer id string and any unrecognised field
 * bytes, with a companion ADAPTER that sizes, encodes, decodes and redacts it. The constructor has
 * no default for unknownFields, so callers must pass one, for example ByteString.EMPTY.
 */
package net.selnelix.libblip.event

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.sanitize

import okio.ByteString

class TransferDeclineRequested(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "transferId"
  )
  public val transfer_id: String,
  unknownFields: ByteString
) : Message<TransferDeclineRequested, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws, so there is no builder path for this message.
   */
  public override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is TransferDeclineRequested) return false
    // Two messages with equal ids but different unknown bytes compare unequal.
    if (unknownFields != other.unknownFields) return false
    if (transfer_id != other.transfer_id) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // The cached value lives in the base class, and zero means not yet computed. The hash is
    // unknownFields' hash times 37 plus the id's hash.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + transfer_id.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """transfer_id=${sanitize(transfer_id)}"""
    return result.joinToString(prefix = "TransferDeclineRequested{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<TransferDeclineRequested> = object :
        ProtoAdapter<TransferDeclineRequested>(
      FieldEncoding.LENGTH_DELIMITED, 
      TransferDeclineRequested::class, 
      "type.googleapis.com/event.TransferDeclineRequested", 
      Syntax.PROTO_3, 
      null
    ) {
      public override fun encodedSize(`value`: TransferDeclineRequested): Int {
        var size = value.unknownFields.size
        // Proto3 omits the empty-string default. A three-character id costs 5 bytes: tag, length
        // and data.
        if (value.transfer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.transfer_id)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: TransferDeclineRequested) {
        if (value.transfer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.transfer_id)
        writer.writeBytes(value.unknownFields)
      }

      // Output is built back to front, so the trailing unknown bytes must be written first.
      public override fun encode(writer: ReverseProtoWriter, `value`: TransferDeclineRequested) {
        writer.writeBytes(value.unknownFields)
        if (value.transfer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.transfer_id)
      }

      public override fun decode(reader: ProtoReader): TransferDeclineRequested {
        var transferId: String = ""
        // Reads to the end of the message and returns the raw bytes kept for every tag other than
        // 1.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> transferId = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return TransferDeclineRequested(
          transfer_id = transferId,
          unknownFields = unknownFields
        )
      }

      // Only the unknown fields are cleared; the id passes through unchanged.
      public override fun redact(`value`: TransferDeclineRequested): TransferDeclineRequested =
          TransferDeclineRequested(
        transfer_id = value.transfer_id,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
