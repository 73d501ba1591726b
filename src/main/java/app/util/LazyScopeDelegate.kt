/*
 * Property delegate that creates a coroutine scope on the first read, using the Main dispatcher
 * and a SupervisorJob. After cancelScope drops the old scope, the next read creates a new one.
 */
package app.util

import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class LazyScopeDelegate {
    private var scope: CoroutineScope? = null

    fun cancelScope() {
        scope?.cancel()
        scope = null
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): CoroutineScope {
        if (scope == null) {
            scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        }
        return scope!!
    }
}
