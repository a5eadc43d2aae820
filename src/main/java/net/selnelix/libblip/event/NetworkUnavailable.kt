/*
 * Defines a protobuf message with no declared fields that reports that the network is unavailable,
 * following Wire's Message/ProtoAdapter pattern. `ADAPTER` stores each tag it reads in
 * `unknownFields` and writes those bytes back unchanged, so data added by a sender survives
 * decoding and re-encoding. Builder, copy and redact all produce new instances and change only
 * these bytes.
 */
package net.selnelix.libblip.event

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax

import okio.ByteString

class NetworkUnavailable : Message<NetworkUnavailable, NetworkUnavailable.Builder> {
  /**
   * There is no default argument here, so an empty instance needs an explicit ByteString.EMPTY, or
   * it can come from `Builder().build()`.
   */
  public constructor(unknownFields: ByteString) : super(ADAPTER, unknownFields)

  public override fun newBuilder(): Builder = Builder().apply {
    addUnknownFields(unknownFields)
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is NetworkUnavailable) return false
    // With no declared fields, two instances are equal exactly when their retained unknown bytes
    // match.
    if (unknownFields != other.unknownFields) return false
    return true
  }

  public override fun hashCode(): Int = unknownFields.hashCode()

  public override fun toString(): String = "NetworkUnavailable{}"

  public fun copy(unknownFields: ByteString = this.unknownFields): NetworkUnavailable =
      NetworkUnavailable(unknownFields)

  public class Builder : Message.Builder<NetworkUnavailable, Builder>() {
    public override fun build(): NetworkUnavailable = NetworkUnavailable(buildUnknownFields())
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<NetworkUnavailable> = object :
        ProtoAdapter<NetworkUnavailable>(
      FieldEncoding.LENGTH_DELIMITED, 
      NetworkUnavailable::class, 
      "type.googleapis.com/event.NetworkUnavailable", 
      Syntax.PROTO_3, 
      null
    ) {
      public override fun encodedSize(`value`: NetworkUnavailable): Int {
        // The size is only the retained bytes; with nothing retained it is 0.
        return value.unknownFields.size
      }

      public override fun encode(writer: ProtoWriter, `value`: NetworkUnavailable) {
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: NetworkUnavailable) {
        // With only one block of bytes to write, the reverse writer gets the same single call as
        // the forward writer.
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): NetworkUnavailable {
        // `readUnknownField` handles every tag, and `forEachTag` returns everything it collected
        // as the new message's bytes.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return NetworkUnavailable(unknownFields)
      }

      // Dropping the unknown bytes leaves a message equal to any other redacted
      // NetworkUnavailable.
      public override fun redact(`value`: NetworkUnavailable): NetworkUnavailable = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
