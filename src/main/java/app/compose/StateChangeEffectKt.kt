/*
 * Remembers a ConditionalEffect built from `canRun` and `effect`, creating a new one only when
 * `key` changes.
 */
package app.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.remember

@Composable
@NonRestartableComposable
fun StateChangeEffect(key: Any?, canRun: () -> Boolean = { true }, effect: () -> Unit) {
    val conditionalEffect = remember(key) {
        ConditionalEffect(canRunEffect = canRun, effect = effect)
    }
}
