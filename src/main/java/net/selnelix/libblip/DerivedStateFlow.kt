package net.selnelix.libblip

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** A StateFlow computed from another one; it needs no scope: the value is computed when read. */
class DerivedStateFlow<T>(
  private val upstream: StateFlow<*>,
  private val compute: () -> T,
) : StateFlow<T> {
  override val value: T get() = compute()
  override val replayCache: List<T> get() = listOf(value)

  override suspend fun collect(collector: FlowCollector<T>): Nothing {
    upstream.map { compute() }.distinctUntilChanged().collect(collector)
    throw IllegalStateException("StateFlow ended")
  }
}

fun <T, R> StateFlow<T>.derivedStateFlow(transform: (T) -> R): DerivedStateFlow<R> =
  DerivedStateFlow(this) { transform(value) }
