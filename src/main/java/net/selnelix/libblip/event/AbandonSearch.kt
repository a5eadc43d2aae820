/*
 * Defines a protobuf message that carries one string `id` for an abandon-search event, built on
 * Wire's Message/ProtoAdapter pattern. Instances are made directly, through `copy`, or through
 * `Builder`; `ADAPTER` converts them to and from proto3 bytes. Field 1 is the id, and any tags the
 * adapter does not recognise are kept as `unknownFields` so they survive a decode and re-encode.
 */
package net.selnelix.libblip.event

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.`internal`.sanitize

import okio.ByteString

class AbandonSearch : Message<AbandonSearch, AbandonSearch.Builder> {
  public val id: String

  /**
   * Passing `ADAPTER` to the superclass lets the Message base type serialize itself;
   * `unknownFields` defaults to empty for values built in code.
   */
  public constructor(id: String, unknownFields: ByteString = ByteString.EMPTY) : super(ADAPTER, unknownFields) {
    this.id = id
  }

  public override fun newBuilder(): Builder = Builder().apply {
    id = this@AbandonSearch.id
    addUnknownFields(unknownFields)
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is AbandonSearch) return false
    if (unknownFields != other.unknownFields) return false
    if (id != other.id) return false
    return true
  }

  public override fun hashCode(): Int {
    // `super.hashCode` caches the result, with 0 meaning not yet computed, so a hash that happens
    // to come out as 0 is recomputed on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + id.hashCode()
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """id=${sanitize(id)}"""
    return result.joinToString(prefix = "AbandonSearch{", separator = ", ", postfix = "}")
  }

  public fun copy(id: String = this.id, unknownFields: ByteString = this.unknownFields):
      AbandonSearch = AbandonSearch(id, unknownFields)

  public class Builder : Message.Builder<AbandonSearch, Builder>() {
    // Starts as "", the proto3 default, so a builder with no id set builds a message whose
    // encoding holds only its unknown fields.
    public var id: String = ""

    public override fun build(): AbandonSearch = AbandonSearch(id, buildUnknownFields())
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<AbandonSearch> = object : ProtoAdapter<AbandonSearch>(
      FieldEncoding.LENGTH_DELIMITED, 
      AbandonSearch::class, 
      "type.googleapis.com/event.AbandonSearch", 
      Syntax.PROTO_3, 
      null
    ) {
      public override fun encodedSize(`value`: AbandonSearch): Int {
        var size = value.unknownFields.size
        // An empty id is left out, as proto3 requires; an id of "ab" adds 4 bytes (1 tag byte, 1
        // length byte, 2 data bytes).
        if (value.id != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: AbandonSearch) {
        if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: AbandonSearch) {
        // ReverseProtoWriter fills its buffer from the end, so writing the unknown fields first
        // places them after field 1, giving the same byte order as the forward `encode`.
        writer.writeBytes(value.unknownFields)
        if (value.id != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
      }

      public override fun decode(reader: ProtoReader): AbandonSearch {
        var id: String = ""
        // `forEachTag` reads until the message ends and returns the skipped tags as bytes; if tag
        // 1 appears twice, the later value wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> id = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return AbandonSearch(id, unknownFields)
      }

      // Only the unknown fields are removed; `id` is copied unchanged.
      public override fun redact(`value`: AbandonSearch): AbandonSearch = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
