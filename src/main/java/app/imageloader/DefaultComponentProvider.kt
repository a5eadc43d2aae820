/*
 * Supplies one of eight image-loading components chosen by kind: a held value from UtilsKt, sorted
 * fetcher and decoder factory lists taken from the service-loader registry, a disk cache sized
 * from the volume's total space, a cache strategy, an OkHttp-backed network client, and the raw
 * fetcher or decoder service-loader targets. Kinds 1 and 2 read values the registry already holds,
 * sort them and drop targets that yield null. Kinds 6 and above load targets directly through
 * ServiceLoader.
 */
package app.imageloader

import coil3.`RealImageLoaderKt$addServiceLoaderComponents$lambda$3$$inlined$sortedByDescending$1` as FetcherTargetPriorityComparator
import coil3.`RealImageLoaderKt$addServiceLoaderComponents$lambda$6$$inlined$sortedByDescending$1` as DecoderTargetPriorityComparator
import coil3.decode.Decoder
import coil3.disk.DiskCache
import coil3.disk.RealDiskCache
import coil3.disk.UtilsKt
import coil3.fetch.Fetcher
import coil3.network.CacheStrategy
import coil3.network.okhttp.internal.CallFactoryNetworkClient
import coil3.util.Collections_jvmCommonKt
import coil3.util.DecoderServiceLoaderTarget
import coil3.util.FetcherServiceLoaderTarget
import coil3.util.ServiceLoaderComponentRegistry
import android.os.StatFs
import java.util.ServiceLoader
import kotlin.reflect.KClass
import okhttp3.OkHttpClient
import okio.FileSystem

public class DefaultComponentProvider(
    val kind: Int,
) : () -> Any? {
    /**
     * Only 0 to 6 are matched exactly; every other kind, including negatives, returns the decoder
     * service-loader targets.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> UtilsKt.a.value
        1 -> ArrayList<Pair<Fetcher.Factory<*>, KClass<*>>>().apply {
            // Targets are ordered by the imported comparator before filtering, so the output keeps
            // that order. A target whose a() or c() is null is skipped, and the rest are still
            // added.
            ServiceLoaderComponentRegistry.b.value
                .sortedWith(FetcherTargetPriorityComparator())
                .forEach {
                    // An element of another class throws ClassCastException here.
                    val target = it as FetcherServiceLoaderTarget<Any>
                    val fetcher = target.a() ?: return@forEach
                    val clazz = target.c() ?: return@forEach
                    add(fetcher to clazz)
                }
        }
        2 -> ArrayList<Decoder.Factory>().apply {
            // Same ordering and skip rule as kind 1, but each target contributes only its a()
            // result.
            ServiceLoaderComponentRegistry.c.value
                .sortedWith(DecoderTargetPriorityComparator())
                .forEach {
                    val decoder = it.a() ?: return@forEach
                    add(decoder)
                }
        }
        3 -> {
            val builder = DiskCache.Builder()
            val directory = FileSystem.b.e("coil3_disk_cache")
            val percent = builder.b
            // Size is builder.b times the volume's total bytes, clamped to [builder.c, builder.d];
            // e.g. 0.02 with 4096-byte blocks and 15,625,000 blocks gives 0.02 × 64,000,000,000 =
            // 1,280,000,000 before clamping. A value of 0 or less gives size 0.
            val maxSize = if (percent > 0.0) {
                try {
                    // mkdir creates only the last directory level and its result is ignored;
                    // StatFs needs an existing path, and its failure is caught below.
                    val path = directory.toFile().apply { mkdir() }.absolutePath
                    val stats = StatFs(path)
                    (percent * (stats.blockSizeLong * stats.blockCountLong))
                        .toLong().coerceIn(builder.c, builder.d)
                } catch (e: Exception) {
                    // Any failure while reading the volume falls back to the lower clamp bound.
                    builder.c
                }
            } else {
                0L
            }
            RealDiskCache(maxSize, directory, builder.a, builder.e)
        }
        4 -> CacheStrategy.a
        // Each call builds a new OkHttpClient instead of reusing one.
        5 -> CallFactoryNetworkClient(OkHttpClient())
        // ServiceLoader creates each provider lazily as the iterator advances; toList forces all
        // of them now, so a broken provider entry fails here with ServiceConfigurationError. The
        // interface's own class loader is used, not the thread's context loader.
        6 -> Collections_jvmCommonKt.a(
            ServiceLoader.load(
                FetcherServiceLoaderTarget::class.java,
                FetcherServiceLoaderTarget::class.java.classLoader
            )
            .iterator()
            .asSequence()
            .toList()
        )
        else -> Collections_jvmCommonKt.a(
            ServiceLoader.load(
                DecoderServiceLoaderTarget::class.java,
                DecoderServiceLoaderTarget::class.java.classLoader
            )
            .iterator()
            .asSequence()
            .toList()
        )
    }
}
