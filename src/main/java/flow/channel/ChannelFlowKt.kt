/*
 * Helpers that run flow collection in the caller's thread without dispatching. asChannelFlow
 * reuses an existing ChannelFlow or wraps the flow. withContextUndispatched runs a block with the
 * context's thread-context elements installed. createSafeCollector routes ordinary collectors
 * through UndispatchedCollector.
 */
package flow.channel

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.ChannelFlowOperatorImpl
import kotlinx.coroutines.flow.internal.NopCollector
import kotlinx.coroutines.flow.internal.SendingCollector
import kotlinx.coroutines.flow.internal.StackFrameContinuation
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.internal.updateThreadContext

public fun <T> Flow<T>.asChannelFlow(): ChannelFlow<T> {
    (this as? ChannelFlow<T>)?.let { return it }
    return ChannelFlowOperatorImpl(this)
}

public suspend fun <T, V> withContextUndispatched(
    context: CoroutineContext,
    value: V,
    countOrElement: Any = threadContextElements(context),
    block: suspend (V) -> T
): T = suspendCoroutineUninterceptedOrReturn { continuation ->
    val oldValue = updateThreadContext(context, countOrElement)
    try {
        // The block sees the target context but resumes the caller's continuation; a direct result
        // or the suspend marker passes straight out.
        block.startCoroutineUninterceptedOrReturn(value, StackFrameContinuation(continuation, context))
    } finally {
        // Runs whether the block returns, throws or suspends.
        restoreThreadContext(context, oldValue)
    }
}

public fun <T> FlowCollector<T>.createSafeCollector(context: CoroutineContext): FlowCollector<T> {
    // Sending and no-op collectors are returned unwrapped.
    return if (this !is SendingCollector<*> && this !is NopCollector) {
        UndispatchedCollector(this, context)
    } else {
        this
    }
}
