package app.richtext

object HtmlText {
    /**
     * Collapses each run of white space in HTML text to one space, as a browser shows it.
     */
    fun normalise(text: String): String = text.replace(Regex("\\s+"), " ")
}
