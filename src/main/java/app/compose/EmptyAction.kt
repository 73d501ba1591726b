/*
 * A singleton function value of type () -> Unit whose invocation does nothing.
 */
package app.compose

object EmptyAction : Function0<Unit> {

    override fun invoke() {
    }
}
