/*
 * Builds the main-thread dispatcher from a Looper-bound Handler, asynchronous when requested.
 */
package app.frame

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

/**
 * Null if building the handler or dispatcher throws.
 */
internal val mainDispatcher: ContentNode? =
    runCatching { HandlerDispatcher(createMainHandler(Looper.getMainLooper(), true)) }.getOrNull()

/**
 * Creates a [Handler] for the given [Looper], asynchronous when [invokeImmediately] is set.
 */
internal fun createMainHandler(looper: Looper, invokeImmediately: Boolean): Handler =
    when {
        // On API 28 and later, calls Handler.createAsync through reflection.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && invokeImmediately ->
            Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        // Earlier versions try the hidden three-argument constructor instead.
        invokeImmediately -> createHandler12(looper)
        else -> Handler(looper)
    }
private fun createHandler12(looper: Looper): Handler {
    val constructor = try {
        Handler::class.java
            .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
    } catch (nse : NoSuchMethodException) {
        // Falls back to a plain Handler when that constructor is absent.
        return Handler(looper)
    }

    return constructor.newInstance(looper, null, true)
}

internal fun createDispatcher(handler: Handler, name: String?): ContentNode =
    HandlerDispatcher(handler, name)
