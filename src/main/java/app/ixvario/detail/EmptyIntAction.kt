/*
 * Provides an Int callback that ignores its argument and does nothing.
 */
package app.ixvario.detail

object EmptyIntAction : (Int)->Unit {
	override fun invoke(p1: Int) {}
}
