/*
 * Wraps a proto3 message that declares no fields and round-trips any unrecognised bytes it
 * receives. An instance is built by the companion adapter's decode or directly from a ByteString.
 * encode and encodedSize then reuse that ByteString as the whole body. Because there is no known
 * state, equals, hashCode and redact depend solely on the retained bytes.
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

public class OnboardingSkipShareInstructions(
    unknownFields: ByteString,
) : Message<OnboardingSkipShareInstructions, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is OnboardingSkipShareInstructions) return false
        if (unknownFields != other.unknownFields) return false
        return true
    }

    override fun hashCode(): Int = unknownFields.hashCode()

    override fun toString(): String = "OnboardingSkipShareInstructions{}"

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<OnboardingSkipShareInstructions> = object :
            ProtoAdapter<OnboardingSkipShareInstructions>(
          FieldEncoding.LENGTH_DELIMITED, 
          OnboardingSkipShareInstructions::class, 
          "type.googleapis.com/event.OnboardingSkipShareInstructions", 
          Syntax.PROTO_3, 
          null
        ) {
          override fun encodedSize(`value`: OnboardingSkipShareInstructions): Int {
            return value.unknownFields.size
          }

          override fun encode(writer: ProtoWriter, `value`: OnboardingSkipShareInstructions): Unit {
            writer.writeBytes(value.unknownFields)
          }

          // ReverseProtoWriter fills its buffer from the end, but with one write of the whole body
          // the output is the same bytes as the forward writer gives.
          override fun encode(writer: ReverseProtoWriter, `value`: OnboardingSkipShareInstructions):
              Unit {
            writer.writeBytes(value.unknownFields)
          }

          override fun decode(reader: ProtoReader): OnboardingSkipShareInstructions {
            val token = reader.beginMessage()
            // The message has no fields, so every tag is kept as an unknown field
            while (true) {
              val tag = reader.nextTag()
              if (tag == -1) break
              // The reader consumes each unknown field and buffers it with its tag and wire type,
              // so re-encoding reproduces it.
              reader.readUnknownField(tag)
            }
            val unknownFields = reader.endMessageAndGetUnknownFields(token)
            return OnboardingSkipShareInstructions(
              unknownFields = unknownFields
            )
          }

          // Redaction clears the unknown bytes, so the result equals any instance decoded from
          // empty input.
          override fun redact(`value`: OnboardingSkipShareInstructions): OnboardingSkipShareInstructions
              = OnboardingSkipShareInstructions(
            unknownFields = ByteString.EMPTY
          )
        }
    }
}
