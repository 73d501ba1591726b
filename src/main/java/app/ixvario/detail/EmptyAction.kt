/*
 * Provides a no-argument callback that does nothing when invoked.
 */
package app.ixvario.detail

object EmptyAction : (()->Unit) {
	override fun invoke() {}
}
