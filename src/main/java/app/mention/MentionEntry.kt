package app.mention

import mention.MentionItem

/** Мини-класс для хранения активного упоминания. */
class MentionEntry(
    val option: MentionItem,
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
