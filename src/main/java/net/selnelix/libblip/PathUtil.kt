package net.selnelix.libblip

import okio.Path.Companion.toPath

object PathUtil {
    /** Appends each of [children] to [base] without normalizing. */
    fun resolve(base: String, vararg children: String): String {
        // Children are appended left to right, and ".." segments are not collapsed here.
        val path = base.toPath()
        return children
            .map { it.toPath() }
            .fold(path) { parent, child -> parent / child }
            .toString()
    }
}
