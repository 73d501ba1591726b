package app.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember

/**
 * Runs [onChange] after a composition in which [value] differs from the one before, if [condition]
 * then holds. The first value seen is only recorded.
 */
@Composable
fun <T> OnValueChange(value: T, condition: () -> Boolean = { true }, onChange: () -> Unit) {
    val previous = remember { arrayOf<Any?>(value) }
    if (previous[0] != value) {
        previous[0] = value
        SideEffect {
            if (condition()) onChange()
        }
    }
}
