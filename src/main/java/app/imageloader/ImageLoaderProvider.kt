/*
 * Dispatches on kind to one of four unrelated computations over one untyped input, casting input
 * to the type that branch needs: building the memory cache from an ImageLoader.Builder, two
 * delegations to BitmapFactoryDecoder and RealImageLoader members, and resolving a PlatformFile's
 * name. An input of the wrong type for the chosen kind throws ClassCastException. The class stores
 * nothing between invocations.
 */
package app.imageloader

import android.app.ActivityManager
import android.content.ContentResolver
import android.provider.OpenableColumns
import androidx.core.content.ContextCompat
import coil3.ImageLoader
import coil3.RealImageLoader
import coil3.decode.BitmapFactoryDecoder
import coil3.memory.EmptyStrongMemoryCache
import coil3.memory.EmptyWeakMemoryCache
import coil3.memory.MemoryCache
import coil3.memory.RealMemoryCache
import coil3.memory.RealStrongMemoryCache
import coil3.memory.RealWeakMemoryCache
import coil3.memory.StrongMemoryCache
import coil3.memory.WeakMemoryCache
import io.github.vinceglb.filekit.core.PlatformFile
import java.io.File
import memory.MaxSizePercentFactory

public class ImageLoaderProvider(
    val kind: Int,
    val input: Any,
) : () -> Any? {
    /**
     * Kinds 0, 1 and 2 are matched exactly; every other value, including negatives, takes the
     * file-name branch.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> { // Builds the default memory cache; low-RAM devices get a smaller share of memory.
            val input = input as ImageLoader.Builder
            val memoryCacheBuilder = MemoryCache.Builder()
            val context = input.a
            var percent = 0.2
            // A null ActivityManager makes !! throw, and the empty catch keeps 0.2, so a failed
            // lookup never stops cache creation.
            try {
                if (ContextCompat.getSystemService(context, ActivityManager::class.java)!!.isLowRamDevice) {
                    percent = 0.15
                }
            } catch (e: Exception) {
            }
            if (!(0.0 <= percent) || !(percent <= 1.0)) {
                throw IllegalArgumentException("percent must be in the range [0.0, 1.0].")
            }
            // This factory is read back below only when memoryCacheBuilder.b is true.
            memoryCacheBuilder.a = MaxSizePercentFactory(percent, context)
            // Built first because the strong cache is given this same instance, and
            // RealMemoryCache receives it too, so both refer to one weak store.
            val weakMemoryCache: WeakMemoryCache = if (memoryCacheBuilder.c) {
                RealWeakMemoryCache()
            } else {
                EmptyWeakMemoryCache()
            }
            val strongMemoryCache: StrongMemoryCache = if (memoryCacheBuilder.b) {
                val factory = memoryCacheBuilder.a
                    ?: throw IllegalStateException("maxSizeBytesFactory == null")
                // The factory result goes through Number.toLong; zero or a negative size falls
                // back to EmptyStrongMemoryCache, while the weak cache still follows
                // memoryCacheBuilder.c.
                val maxSize = (factory.invoke() as Number).toLong()
                if (maxSize > 0L) {
                    RealStrongMemoryCache(maxSize, weakMemoryCache)
                } else {
                    EmptyStrongMemoryCache(weakMemoryCache)
                }
            } else {
                EmptyStrongMemoryCache(weakMemoryCache)
            }
            RealMemoryCache(strongMemoryCache, weakMemoryCache)
        }
        1 -> BitmapFactoryDecoder.b(input as BitmapFactoryDecoder); 2 -> (input as RealImageLoader).a.d.value
        else -> { // Resolves the display name of the picked file.
            val input = input as PlatformFile; val uri = input.a; val context = input.b
            // content URIs are resolved through the content resolver; every other scheme,
            // including a null one, uses the last segment of the URI path, e.g. a path ending in
            // /pictures/cat.png gives cat.png. A null from either branch reaches error and throws
            // IllegalStateException.
            when (uri.scheme) {
                ContentResolver.SCHEME_CONTENT -> {
                    // runCatching turns any failure into null: a missing DISPLAY_NAME column, an
                    // empty cursor (the false result of moveToFirst is ignored, so getString
                    // throws) or a query error. A null cursor also yields null.
                    runCatching {
                        context.contentResolver.query(
                            uri,
                            null,
                            null,
                            null,
                            null
                        )?.use { cursor ->
                            cursor.moveToFirst()
                            val nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                            cursor.getString(nameIndex)
                        }
                    }.getOrNull()
                }
                else -> uri.path?.let { File(it).name }
            }
            ?: error("Failed to get file name")
        }
    }
}
