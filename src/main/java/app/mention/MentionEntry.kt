package app.mention

/** Мини-класс для хранения активного упоминания. */
class MentionEntry(
    val option: MentionOption,
    private var selection: IntRange, // интервал подсветки в тексте
) {
    /**
     * Inclusive at both ends; MentionHandler moves it as the text is edited.
     */
    fun getSelection() = selection
    fun setSelection(sel: IntRange) {
        selection = sel
    }
}
