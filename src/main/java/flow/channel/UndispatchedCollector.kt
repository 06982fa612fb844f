/*
 * Forwards each value to the wrapped collector through withContextUndispatched, so every emit runs
 * in the caller's thread under the given context.
 */
package flow.channel

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements

class UndispatchedCollector<T>(
    collector: FlowCollector<T>,
    private val context: CoroutineContext
) : FlowCollector<T> {
    /**
     * Computed once and reused by every emit.
     */
    private val contextState = threadContextElements(context)
    private val emitBlock: suspend (T) -> Unit = { value -> collector.emit(value) } // created once and reused by every emit

    override suspend fun emit(value: T) = withContextUndispatched(context, value, contextState, emitBlock)
}
