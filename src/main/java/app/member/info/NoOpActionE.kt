/*
 * A () -> Unit object that ignores every invocation and does nothing.
 */
package app.member.info

internal object NoOpActionE : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
