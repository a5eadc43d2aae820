/*
 * Builds structured log records and hands them to LibBlip.log. An instance carries a list of
 * key/value attributes, and withAttrs extends it by returning a new Logger. Companion methods
 * instead tag each record with the calling class's simple name. Every path turns attribute values
 * into strings, picks the caller's stack frame and funnels into the private companion log, which
 * flattens the pairs and formats the call site.
 */
package net.selnelix.libblip

/** Element at [index], or the nearest valid element if [index] is out of range. */
private fun <T> Array<T>.getClamped(index: Int): T = this[index.coerceIn(0, lastIndex)]

data class Logger(val attrs: List<Pair<String, String>>) {
    /**
     * Returns a new Logger instead of changing this one. The new pairs, led by the tag if one is
     * given, come before the inherited ones, so withAttrs("Net", "id" to 7) on [("user","a")]
     * gives [("tag","Net"),("id","7"),("user","a")].
     */
    fun withAttrs(tag: String?, vararg attrs: Pair<String, Any?>) =
        Logger(toAttrs(tag, *attrs) + this.attrs)

    /**
     * Stack frame 3 is passed as the call site; getClamped takes the last frame instead of
     * throwing when the trace is shorter.
     */
    fun debug(message: String?, vararg attrs: Pair<String, Any?>) =
        log(LogLevel.DEBUG, message, own(*attrs), Thread.currentThread().stackTrace.getClamped(3))

    fun info(msg: String, vararg attrs: Pair<String, Any?>) =
        log(LogLevel.INFO, msg, own(*attrs), Thread.currentThread().stackTrace.getClamped(3))

    fun error(msg: String, vararg attrs: Pair<String, Any?>) =
        log(LogLevel.ERROR, msg, own(*attrs), Thread.currentThread().stackTrace.getClamped(3))

    fun error(exception: Exception, vararg attrs: Pair<String, Any?>) =
        log(LogLevel.ERROR, exception.toString(), own(*attrs), Thread.currentThread().stackTrace.getClamped(3))

    /** Logs [msg] as an error, then throws: for states the app cannot go on from. */
    fun fatal(msg: String, vararg attrs: Pair<String, Any?>): Nothing {
        log(LogLevel.ERROR, msg, own(*attrs), Thread.currentThread().stackTrace.getClamped(3))
        // Thrown after logging so the record is emitted first; the Nothing return type lets
        // callers use fatal where a value is expected.
        throw IllegalStateException(msg)
    }

    private fun own(vararg attrs: Pair<String, Any?>) = ArrayList(toAttrs(null, *attrs) + this.attrs)

    companion object {
        private fun toAttrs(tag: String?, vararg attrs: Pair<String, Any?>) = ArrayList(
            (if (tag == null) attrs.toList() else listOf("tag" to tag) + attrs)
                .map {
                // A null value becomes the string "null" here.
                it.first to it.second.toString()
            }
        )

        // Reads frame 4, one deeper than the 3 its callers use, because callerName adds its own
        // frame; only the text after the last dot of the class name is kept.
        private fun callerName(): String =
            Thread.currentThread().stackTrace.getClamped(4).className.split(".").last()

        fun debug(
            message: String?,
            vararg attrs: Pair<String, Any?>
        ) {
            log(
                LogLevel.DEBUG,
                message,
                toAttrs(
                    callerName(),
                    *attrs
                ),
                Thread.currentThread().stackTrace.getClamped(3)
            )
        }

        fun errorWithTag(tag: String?, msg: String, vararg attrs: Pair<String, Any?>) = log(
            LogLevel.ERROR,
            msg,
            toAttrs(tag, *attrs),
            Thread.currentThread().stackTrace.getClamped(3)
        )

        fun error(msg: String, vararg attrs: Pair<String, Any?>) = log(
            LogLevel.ERROR,
            msg,
            toAttrs(callerName(), *attrs),
            Thread.currentThread().stackTrace.getClamped(3)
        )

        fun error(exception: Exception, vararg attrs: Pair<String, Any?>) {
            log(
                LogLevel.ERROR,
                exception.toString(),
                toAttrs(callerName(), *attrs),
                Thread.currentThread().stackTrace.getClamped(3)
            )
        }

        fun info(msg: String, vararg attrs: Pair<String, Any?>) = log(
            LogLevel.INFO,
            msg,
            toAttrs(callerName(), *attrs),
            Thread.currentThread().stackTrace.getClamped(3)
        )

        private fun log(
            level: LogLevel,
            message: String?,
            attrs: ArrayList<Pair<String, String>>,
            caller: StackTraceElement
        ) {
            // Attributes reach LibBlip as one flat array of alternating keys and values, and the
            // caller as SimpleClass.method, with "null" for a missing file name.
            LibBlip.log(
                level.value,
                message,
                attrs.flatMap { listOf(it.first, it.second) }.toTypedArray(),
                "${caller.className.split(".").last()}.${caller.methodName}",
                caller.fileName ?: "null",
                caller.lineNumber
            )
        }

        fun errorAndThrow(message: String?, vararg attrs: Pair<String, Any?>) {
            log(
                LogLevel.ERROR,
                message,
                toAttrs(callerName(), *attrs),
                Thread.currentThread().stackTrace.getClamped(3)
            )
            throw IllegalStateException(message)
        }
    }
}

/**
 * Shared root logger with no attributes; tagged loggers are derived from it with withAttrs.
 */
val logger = Logger(listOf())
