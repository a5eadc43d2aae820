/*
 * Null-safe Kotlin equality as a two-argument function; two nulls are equal.
 */
package app.util

class EqualsFunction : (Any?, Any?) -> Boolean {
    override fun invoke(
        a: Any?,
        b: Any?,
    ): Boolean = (a == b)
}
