/*
 * Groups small stateless helpers, each bundling a fixed sequence of calls: string concatenation
 * and StringBuilder appends, null checks that throw ClassCastException for any non-null value,
 * hash-combining steps, Compose composer calls, a Sentry JSON map-entry write and a Firebase
 * protobuf field-descriptor build. The object holds no state, but the builder and composer helpers
 * change the objects they receive.
 */
package unnamed

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.media3.common.util.Log
import com.google.android.gms.common.api.Api
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.proto.AtProtobuf
import io.sentry.ILogger
import io.sentry.JsonObjectWriter
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.ReflectionFactory

object BytecodeHelpers {
    /**
     * Returns a fresh empty builder only after Intrinsics.e has run on both strings; neither
     * string is appended.
     */
    fun newCheckedBuilder(a: String?, b: String?): StringBuilder {
        Intrinsics.e(a, b)
        return StringBuilder()
    }

    /**
     * Only null passes; any non-null value, whatever its type, throws ClassCastException.
     */
    fun checkNullCast(value: Any?) {
        if (value != null) {
            throw ClassCastException()
        }
    }

    /**
     * prefix and value are joined with no separator, e.g. "size=" and "12" give "size=12".
     */
    fun logMessage(prefix: String, value: String, tag: String): Unit {
        Log.f(tag, prefix + value)
    }

    fun mutablePropertyReference(
        owner: Class<*>,
        name: String,
        signature: String,
        arity: Int,
        reflectionFactory: ReflectionFactory
    ): MutablePropertyReference1Impl {
        return MutablePropertyReference1Impl(owner, name, signature, arity)
    }

    /**
     * The composer helpers issue their calls in the order written, and reordering them changes the
     * sequence the composer receives.
     */
    fun composeKeyed(key: Int, composer: ComposerImpl, changed: Int, block: Function2<Composer, Int, Unit>?) {
        composer.h0(key)
        composer.c(changed, block)
    }

    fun invokeComposableLambda(
        key: Int,
        lambda: androidx.compose.runtime.internal.ComposableLambdaImpl,
        wrappedComposer: androidx.compose.runtime.SkippableUpdater<androidx.compose.runtime.ComposerImpl>,
        composer: ComposerImpl,
        changed: Int
    ) {
        lambda.l(wrappedComposer, composer, key)
        composer.Y(changed)
    }

    fun invokeWithFlags(
        key: Int,
        function: Function2<Composer, Int, Unit>,
        composer: ComposerImpl,
        flag1: Boolean,
        flag2: Boolean
    ) {
        // The function runs before either flag call, with key passed as its Int argument.
        function.invoke(composer, key)
        composer.s(flag1)
        composer.s(flag2)
    }

    fun updateComposerState(composer: ComposerImpl, flag: Boolean, key: Int): Any? {
        composer.s(flag)
        composer.Y(key)
        // Read only after both the s and Y calls have run.
        return composer.L()
    }

    fun updateFlags(composer: ComposerImpl, flag1: Boolean, flag2: Boolean, flag3: Boolean, flag4: Boolean) {
        composer.s(flag1)
        composer.s(flag2)
        composer.s(flag3)
        composer.s(flag4)
    }

    fun concatInt(prefix: String, value: Int): String {
        return prefix + value
    }

    /**
     * Example: "w=", 640, ", h=", 480 gives "w=640, h=480".
     */
    fun concatIntPair(prefix: String, value1: Int, middle: String, value2: Int): String {
        return prefix + value1 + middle + value2
    }

    fun concatStrings(a: String, b: String): String = a + b

    fun concatThreeStrings(a: String, b: String, c: String): String = a + b + c

    /**
     * The caller's builder keeps the appended text, and the whole contents are returned, not just
     * the new part; e.g. a builder holding "scale " with 1.5f and 'x' returns "scale 1.5x".
     */
    fun appendFloatChar(builder: StringBuilder, floatValue: Float, char: Char): String {
        builder.append(floatValue)
        builder.append(char)
        return builder.toString()
    }

    /**
     * Same pattern, e.g. a builder holding "n=" with 3 and ';' returns "n=3;".
     */
    fun appendIntChar(builder: StringBuilder, intValue: Int, char: Char): String {
        builder.append(intValue)
        builder.append(char)
        return builder.toString()
    }

    fun appendIntString(builder: StringBuilder, intValue: Int, str: String): String {
        builder.append(intValue)
        builder.append(str)
        return builder.toString()
    }

    fun appendLongString(builder: StringBuilder, longValue: Long, str: String): String {
        builder.append(longValue)
        builder.append(str)
        return builder.toString()
    }

    fun appendStrings(builder: StringBuilder, s1: String, s2: String): String {
        builder.append(s1)
        builder.append(s2)
        return builder.toString()
    }

    /**
     * Returns the builder rather than a string so the caller can keep appending; e.g. "item ", 2,
     * " of" gives a builder holding "item 2 of".
     */
    fun newBuilderIntString(prefix: String, value: Int, str: String): StringBuilder {
        return StringBuilder(prefix).append(value).append(str)
    }

    fun newBuilderIntPairString(prefix: String, value1: Int, middle: String, value2: Int, suffix: String): StringBuilder {
        return StringBuilder(prefix).append(value1).append(middle).append(value2).append(suffix)
    }

    @Throws(IOException::class)
    fun writeMapEntry(map: Map<String?, Any?>, stringValue: String, jsonWriter: JsonObjectWriter, key: String, logger: ILogger?) {
        val value = map[stringValue]
        jsonWriter.c(key)
        jsonWriter.f(logger, value)
    }

    fun checkNullApiOptions(options: Api.ApiOptions?) {
        if (options != null) {
            throw ClassCastException()
        }
    }

    fun checkNullElement(element: CoroutineContext.Element?) {
        if (element != null) {
            throw ClassCastException()
        }
    }

    /**
     * offset multiplies and scale is added: value 5, factor 1, offset 2, scale 3 gives (5 - 1) × 2
     * + 3 = 11.
     */
    fun scaleAndShift(value: Float, factor: Float, offset: Float, scale: Float): Float {
        return (value - factor) * offset + scale
    }

    /**
     * Int arithmetic wraps on overflow; e.g. a string whose hashCode is 10 with hash 1 and prime
     * 31 gives (10 + 1) × 31 = 341.
     */
    fun combineHashString(str: String, hash: Int, prime: Int): Int {
        return (str.hashCode() + hash) * prime
    }

    /**
     * An Int's hashCode is the value itself, so this is (value + hash) × prime.
     */
    fun combineHashInt(value: Int, hash: Int, prime: Int): Int {
        return (value.hashCode() + hash) * prime
    }

    /**
     * A Long hashes by XOR-folding its two 32-bit halves, so any value that fits in 32 bits and is
     * not negative hashes to itself, e.g. 5L gives 5.
     */
    fun combineHashLong(value: Long, hash: Int, prime: Int): Int {
        return (value.hashCode() + hash) * prime
    }

    /**
     * A Float hashes by its bit pattern, so 0.0f and -0.0f give different results.
     */
    fun combineHashFloat(value: Float, hash: Int, prime: Int): Int {
        return (value.hashCode() + hash) * prime
    }

    /**
     * Boolean hashCode gives 1231 for true and 1237 for false.
     */
    fun combineHashBoolean(value: Boolean, hash: Int, prime: Int): Int {
        return (value.hashCode() + hash) * prime
    }

    /**
     * config.a() is passed to builder.b before builder.a() builds the descriptor, so the builder
     * passed in is changed by this call.
     */
    fun buildFieldDescriptor(config: AtProtobuf, builder: FieldDescriptor.Builder): FieldDescriptor {
        builder.b(config.a())
        return builder.a()
    }
}
