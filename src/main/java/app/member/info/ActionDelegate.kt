/*
 * Wraps a lambda in a class so that invoking the object runs that lambda.
 */
package app.member.info

internal class ActionDelegate(
    private val action: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        action()
    }
}
