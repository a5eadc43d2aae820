/*
 * Persists Serializable values as one file per string key in a single directory, reads them back,
 * and deletes old entries, with all disk work on the IO dispatcher.
 */
package net.selnelix.android.notifications

import android.util.Base64
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class ShortTermDiskCache(private val directory: File) {
    suspend fun store(key: String, value: Serializable?) {
        directory.mkdirs()
        // URL-safe Base64 turns any key into a file name without slashes, so store and load must
        // encode keys identically.
        val file = File(directory, Base64.encodeToString(key.toByteArray(), Base64.URL_SAFE))

        withContext(Dispatchers.IO) {
            // A null value removes the entry, so a later load hits FileNotFoundException and
            // returns null.
            if (value == null) {
                try {
                    file.delete()
                } catch (_: FileNotFoundException) {
                }
            } else {
                file.createNewFile()

                ObjectOutputStream(FileOutputStream(file)).use {
                    it.writeObject(value)
                    it.flush()
                }
            }
        }
    }

    suspend fun <T : Serializable> load(key: String): T? = withContext(Dispatchers.IO) {
        try {
            val file = File(directory, Base64.encodeToString(key.toByteArray(), Base64.URL_SAFE))
            ObjectInputStream(FileInputStream(file)).use { it.readObject() as T }
        } catch (_: FileNotFoundException) {
            null
        } catch (_: EOFException) {
            null
        }
    }

    suspend fun purge(maxAge: Duration) =
        withContext(Dispatchers.IO) {
            // Age is measured from the file's last modification; listFiles returns null when the
            // directory doesn't exist, so nothing is purged then.
            directory.listFiles { file -> System.currentTimeMillis() - file.lastModified() > maxAge.toMillis() }
                ?.forEach { file -> file.delete() }
        }
}
