/*
 * Broadcasts any object to every current collector of eventFlow, emitting from a global coroutine
 * so callers never suspend.
 */
package app.core

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

object EventBus {
    private val _events = MutableSharedFlow<Any>()
    val eventFlow = _events.asSharedFlow()

    fun emit(event: Any) {
        GlobalScope.launch { _events.emit(event) }
    }
}
