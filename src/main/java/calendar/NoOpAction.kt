/*
 * A named do-nothing callback, used as CalendarListItem's default onClick.
 */
package calendar

object NoOpAction : () -> Unit {
	override fun invoke() {}
}
