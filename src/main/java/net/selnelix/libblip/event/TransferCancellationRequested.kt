/*
 * Defines an immutable protobuf message that holds one string, the transfer id, plus any
 * unrecognised field bytes, and a companion ADAPTER that sizes, encodes, decodes and redacts it.
 * Both size and encode skip an empty id, so an empty id and a missing one give identical bytes and
 * decode back to equal objects.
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

class TransferCancellationRequested(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    jsonName = "transferId"
  )
  public val transfer_id: String,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<TransferCancellationRequested, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists for this message, so instances come only from the constructor or from
   * ADAPTER.decode.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is TransferCancellationRequested) return false
    // Unknown fields count toward equality, so the same id with different unrecognised bytes is
    // not equal.
    if (unknownFields != other.unknownFields) return false
    if (transfer_id != other.transfer_id) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // Zero means the hash has not been cached yet. A hash that really is zero is recomputed on
    // each call but still comes out correct.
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
    return result.joinToString(prefix = "TransferCancellationRequested{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<TransferCancellationRequested> = object :
        ProtoAdapter<TransferCancellationRequested>(
      FieldEncoding.LENGTH_DELIMITED, 
      TransferCancellationRequested::class, 
      "type.googleapis.com/event.TransferCancellationRequested", 
      Syntax.PROTO_3, 
      null
    ) {
      public override fun encodedSize(`value`: TransferCancellationRequested): Int {
        var size = value.unknownFields.size
        // An empty id is the proto3 default and adds nothing. For id "abc" this is one tag byte,
        // one length byte and three data bytes, 5 in all.
        if (value.transfer_id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.transfer_id)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: TransferCancellationRequested) {
        if (value.transfer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.transfer_id)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so writing the unknown fields first
      // places them after field 1, the same order the forward encoder produces.
      public override fun encode(writer: ReverseProtoWriter, `value`: TransferCancellationRequested) {
        writer.writeBytes(value.unknownFields)
        if (value.transfer_id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.transfer_id)
      }

      public override fun decode(reader: ProtoReader): TransferCancellationRequested {
        // Stays empty when tag 1 is absent. If tag 1 repeats, the last value wins.
        var transferId: String = ""
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> transferId = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return TransferCancellationRequested(
          transfer_id = transferId,
          unknownFields = unknownFields
        )
      }

      // Keeps the id as it is and drops only the unknown fields.
      public override fun redact(`value`: TransferCancellationRequested): TransferCancellationRequested =
          TransferCancellationRequested(
        transfer_id = value.transfer_id,
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
