package app.mention

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.input.getTextBeforeSelection
import androidx.compose.ui.text.style.TextDecoration
import mention.MentionItem
import kotlin.math.max
import kotlin.math.min

/**
 * Every text change should go through updateTextFieldValue so stored mention ranges follow the
 * text.
 */
class MentionHandler(
    private var textFieldValueState: MutableState<TextFieldValue>,
) {
    // Внутреннее mutable-состояние (Compose MutableState)
    private val mentionActive = mutableStateOf(false)
    private val suggestions = mutableStateListOf<String>()
    /**
     * Plain list, not snapshot state: changing it alone triggers no recomposition.
     */
    private val mentions = mutableListOf<MentionEntry>()

    // Состояние, через которое читается и записывается текущее значение поля
    private val textFieldValue: MutableState<TextFieldValue>
        get() = textFieldValueState

    private var pendingTextFieldValue: TextFieldValue? = null

    // Callback, вызываемый при изменении запроса упоминания.
    private var onMentionQuery: (String) -> Unit = NoOpCallback

    /**
     * Синхронизация локального состояния с внешним объектом textFieldValueState,
     * если он поменялся программно.
     */
    @Composable
    fun HandleProgrammaticallyTextChange() {
        val pending = pendingTextFieldValue
        if (pending != null && pending.text != getTextFieldValue().text) {
            // The last value set here is passed as old and the current state as new, so ranges
            // follow the outside change; pending then matches, so this runs once.
            updateTextFieldValue(pending, getTextFieldValue())
        }
    }

    /**
     * Вставляет полное имя найденной опции (заменяет текущий @query).
     */
    fun insertMention(mentionOption: MentionItem) {
        val curText = getTextFieldValue().text
        val before = textUpTo(Int.MAX_VALUE) // безопасно взять весь текст
        val range = findMentionRange(before) ?: return // нечего вставлять
        // Форматируем вставляемое имя
        val formatted = "@" + mentionOption.displayName()
        val newText = curText.replaceRange(range, "$formatted ").toString()
        // For "hi @jo", cursor 6, name "John": range 3..5, text "hi @John ", cursor 9 after the
        // space, entry 3..7.
        val newSel = TextRange(range.first + formatted.length + 1)
        val entry = MentionEntry(mentionOption, range.first until range.first + formatted.length)
        mentions.add(entry)
        // Passing the entry keeps it from being dropped as overlapping the replaced query. No
        // query stays active, since the last '@' now starts a stored mention.
        updateTextFieldValue(
            newTextFieldValue = getTextFieldValue().copy(text = newText, selection = newSel),
            mentionEntry = entry
        )
        suggestions.clear()
    }

    /**
     * Возвращает VisualTransformation для подсветки упоминаний.
     */
    val mentionTransformation: VisualTransformation
        /**
         * Reads the theme color, so it can only be read in composition; each read builds a new
         * transformation.
         */
        @Composable
        get() {
            val color = MaterialTheme.colorScheme.primary
            return MentionTransformation(color)
        }

    fun getSuggestions(): SnapshotStateList<String> = suggestions

    fun isMentionActive(): Boolean = mentionActive.value

    fun getMentions(): List<MentionEntry> = mentions

    fun getTextFieldValue(): TextFieldValue = textFieldValue.value

    /**
     * Обновление текста в поле (с корректировкой диапазонов упоминаний).
     */
    fun updateTextFieldValue(
        oldTextFieldValue: TextFieldValue = getTextFieldValue(),
        newTextFieldValue: TextFieldValue,
        mentionEntry: MentionEntry? = null
    ) {
        // Lets HandleProgrammaticallyTextChange notice when the state text is changed elsewhere.
        pendingTextFieldValue = newTextFieldValue

        // корректировка диапазона
        if (oldTextFieldValue.text != newTextFieldValue.text) {
            val diffStart = firstDifferenceIndex(oldTextFieldValue.text, newTextFieldValue.text)
            if (diffStart >= 0) {
                // oldRange ends where the unchanged tail starts, so an edit ending at a mention's
                // first character keeps it.
                val (oldRange, newRange) = diffRanges(diffStart, oldTextFieldValue.text, newTextFieldValue.text)
                // удаляем упоминания, которые пересекаются со старым диапазоном
                mentions.removeAll { it !== mentionEntry && oldRange.first <= it.getSelection().last && oldRange.last > it.getSelection().first }

                // корректируем упоминания, которые справа от изменённого диапазона
                mentions.forEach {
                    if (newRange.first <= it.getSelection().first) {
                        val delta = rangeLength(newRange) - rangeLength(oldRange)
                        it.setSelection(IntRange(it.getSelection().first + delta, it.getSelection().last + delta))
                    }
                }
            }
        }

        // Обновляем состояние и проверяем, находится ли курсор в процессе написания @query
        setTextFieldValue(newTextFieldValue)
        // textUpTo reads the stored state, so the new value must be set first.
        val before = textUpTo(Int.MAX_VALUE)
        val mentionRange = findMentionRange(before)
        if (mentionRange != null) {
            // Excludes the '@' and ends at the cursor: "hi @jo" gives "jo".
            val query = before.subSequence(mentionRange.first + 1, before.length).toString()
            setMentionActive(true)
            onMentionQuery.invoke(query)
        } else setMentionActive(false)
    }

    /**
     * Устанавливаем обработчик запроса упоминаний (вызывается при каждом @query).
     */
    fun setOnMentionQuery(cb: (String) -> Unit) {
        onMentionQuery = cb
    }

    fun setMentionActive(active: Boolean) {
        mentionActive.value = active
    }

    fun setTextFieldValue(v: TextFieldValue) {
        textFieldValue.value = v
    }

    fun setTextFieldValueState(s: MutableState<TextFieldValue>) {
        this.textFieldValueState = s
    }

    //─── Вспомогательные приватные методы ───────────────────────────

    private fun findMentionRange(s: AnnotatedString): IntRange? {
        // Only the last '@' before the cursor can open a query.
        val at = s.lastIndexOf('@')
        if (at < 0) return null
        // At most 19 characters after the '@'.
        if (s.length - at > 20) return null // не упоминание, если слишком далеко
        // An '@' starting a stored mention is not a new query.
        if (mentions.any { it.getSelection().first == at }) return null
        return at until s.length
    }

    // Находит изменённый участок: диапазон в старом тексте и соответствующий ему диапазон в новом
    private fun diffRanges(pos: Int, old: String, new: String): Pair<IntRange, IntRange> {
        val safeNewLen = max(0, new.length)
        val safePos = min(pos, safeNewLen)
        val safeOldLen = max(0, old.length)
        val minLen = min(pos, safeOldLen)

        // Finds the longest tail of old, from pos on, that also ends new. For "abXcd" to "abYYcd"
        // at pos 2, "cd" matches at 4, giving ranges 2..3 and 2..4.
        var suffixPos = -1
        var suffixIndexInOld = minLen
        while (suffixIndexInOld <= safeOldLen) {
            val suffix = old.substring(suffixIndexInOld, safeOldLen)
            val idx = if (new.endsWith(suffix) && safeNewLen - suffix.length >= safePos) safeNewLen - suffix.length else -1
            if (idx >= 0) {
                suffixPos = idx
                break
            }
            suffixIndexInOld++
        }

        return if (suffixPos >= 0) {
            IntRange(minLen, suffixIndexInOld) to
                IntRange(safePos, max(0, suffixPos))
        } else {
            IntRange(minLen, safeOldLen) to
                IntRange(safePos, safeNewLen)
        }
    }

    // The first index at which the two texts differ, or -1 when they are equal.
    private fun firstDifferenceIndex(old: String, new: String): Int {
        val common = min(old.length, new.length)
        for (i in 0 until common) {
            if (old[i] != new[i]) return i
        }
        return if (old.length == new.length) -1 else common
    }

    // The ranges from diffRanges end where the unchanged tail starts, so the length is last - first.
    private fun rangeLength(range: IntRange): Int = range.last - range.first

    // Возвращает подстроку до текущей позиции курсора
    private fun textUpTo(limit: Int): AnnotatedString {
        val tfv: TextFieldValue = textFieldValueState.value
        return tfv.getTextBeforeSelection(limit)
    }

    // Подсвечивает упоминания в тексте поля
    private inner class MentionTransformation(private val highlightColor: Color) : VisualTransformation {
        /**
         * Styling only, so offsets map one to one.
         */
        override fun filter(text: AnnotatedString): TransformedText =
            TransformedText(applyHighlights(text), OffsetMapping.Identity)

        fun applyHighlights(text: AnnotatedString): AnnotatedString {
            val builder = AnnotatedString.Builder()
            builder.append(text)
            for (mention in getMentions()) {
                val sel = mention.getSelection()
                // Ranges are inclusive, hence last + 1. Clamping to the text, with end not before
                // start, keeps stale ranges in bounds.
                builder.addStyle(
                    SpanStyle(
                        color = highlightColor,
                        fontWeight = FontWeight.Bold,
                        textDecoration = TextDecoration.Underline
                    ),
                    min(text.length, max(0, sel.first)),
                    max(
                        min(text.length, max(0, sel.first)),
                        min(text.length, sel.last + 1)
                    )
                )
            }
            return builder.toAnnotatedString()
        }
    }

    private object NoOpCallback : (String) -> Unit {
        override fun invoke(query: String) {
        }
    }
}
