/*
 * String callback that discards its argument and does nothing.
 */
package app.member.info

internal object IgnoreStringAction : (String) -> Unit {
    override fun invoke(p1: String) {
        // no-op
    }
}
