package app.core

import kotlin.reflect.KClass

/**
 * Listeners per model class: a screen that changes an item (a like, a comment, a follow) tells
 * the screens that show items of that class, with the changed items.
 */
object ListenerRegistry {
    val listeners = HashMap<KClass<*>, MutableList<(List<Any>) -> Unit>>()
}
