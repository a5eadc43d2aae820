/*
 * Defines a protobuf message with no declared fields that signals a logout event, following Wire's
 * Message/ProtoAdapter pattern. Its only state is `unknownFields`, which `ADAPTER` fills from
 * every tag it reads and writes back out unchanged, so equality and hashing depend on those bytes
 * alone.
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

class Logout : Message<Logout, Logout.Builder> {
  /**
   * This constructor has no default, so code that builds an empty message must pass
   * ByteString.EMPTY itself.
   */
  public constructor(unknownFields: ByteString) : super(ADAPTER, unknownFields)

  public override fun newBuilder(): Builder = Builder().apply {
    addUnknownFields(unknownFields)
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Logout) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  /**
   * Unlike messages that declare fields, the hash is not cached; it is recomputed from the unknown
   * bytes on each call.
   */
  public override fun hashCode(): Int = unknownFields.hashCode()

  public override fun toString(): String = "Logout{}"

  public fun copy(unknownFields: ByteString = this.unknownFields): Logout = Logout(unknownFields)

  public class Builder : Message.Builder<Logout, Builder>() {
    public override fun build(): Logout = Logout(buildUnknownFields())
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<Logout> = object : ProtoAdapter<Logout>(
      FieldEncoding.LENGTH_DELIMITED, 
      Logout::class, 
      "type.googleapis.com/event.Logout", 
      Syntax.PROTO_3, 
      null
    ) {
      public override fun encodedSize(`value`: Logout): Int {
        // The encoded size equals the number of retained unknown bytes, so an empty message
        // encodes to zero bytes.
        return value.unknownFields.size
      }

      public override fun encode(writer: ProtoWriter, `value`: Logout) {
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: Logout) {
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): Logout {
        // Every tag counts as unknown, so any content that was read is kept whole for re-encoding.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return Logout(unknownFields)
      }

      // Redaction returns a message equal to one built from empty bytes.
      public override fun redact(`value`: Logout): Logout = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
