package app.core

/** The text of a badge count: the number, or "99+" above 99. */
object CountFormatter {
    fun format(count: Int): String = if (count > 99) "99+" else count.toString()
}
