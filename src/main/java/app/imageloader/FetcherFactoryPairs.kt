/*
 * Wraps one fetcher factory and its data type, returning a new single-pair list on every
 * invocation.
 */
package app.imageloader

import coil3.fetch.Fetcher
import kotlin.reflect.KClass

public class FetcherFactoryPairs(
    val factory: Fetcher.Factory<*>,
    val dataType: KClass<*>,
) : () -> List<Pair<Fetcher.Factory<*>, KClass<*>>> {

    override fun invoke(): List<Pair<Fetcher.Factory<*>, KClass<*>>> {
        return listOf(factory to dataType)
    }
}
