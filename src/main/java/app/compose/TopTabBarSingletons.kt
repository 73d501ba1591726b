/*
 * Holds two empty composable lambdas, each created once and shared.
 */
package app.compose

import androidx.compose.runtime.Composable

internal object TopTabBarSingletons {
    val lambda1: @Composable () -> Unit = {}

    val lambda2: @Composable () -> Unit = {}
}
