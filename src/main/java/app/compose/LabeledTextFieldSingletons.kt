/*
 * Holds one shared composable lambda that only draws the inner text field passed in.
 */
package app.compose

import androidx.compose.runtime.Composable

private object LabeledTextFieldSingletons {
    val innerTextFieldLambda: @Composable (@Composable () -> Unit) -> Unit = { innerTextField ->
        innerTextField()
    }
}
