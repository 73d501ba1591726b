package flow

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.threadContextElements

// Forwards each value to the downstream collector inside the given context, without dispatching.
internal class CollectorWrapper<in T>(
    collector: FlowCollector<T>,
    private val context: CoroutineContext
) : FlowCollector<T> {

    // Computed once so that each emit does not have to look up the context's thread elements again.
    private val contextHash = threadContextElements(context)
    /**
     * Built once and reused by every emit, so emitting does not allocate a new lambda; only this
     * lambda keeps the collector.
     */
    private val wrapper: suspend (value: T) -> Unit = { value -> collector.emit(value) }


    override suspend fun emit(value: T) {
        withContextUndispatched(context, value, contextHash, wrapper)
    }
}
