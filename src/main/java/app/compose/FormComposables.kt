/*
 * Holds a decoration lambda that draws the inner text field unchanged.
 */
package app.compose

import androidx.compose.runtime.Composable

object FormComposables {
    val textFieldDecoration: @Composable (@Composable () -> Unit) -> Unit =
        @Composable { innerTextField -> innerTextField() }
}
