/*
 * Holds six empty composable lambdas as shared instances, alternating plain and RowScope
 * receivers; @JvmField exposes each as a static field, so callers reuse one object instead of
 * creating new empty lambdas.
 */
package app.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object ZMTopAppBarSingletons {
    @JvmField
    val topAppBarLambda1: @Composable () -> Unit = {}

    @JvmField
    val topAppBarLambda2: @Composable RowScope.() -> Unit = {}

    @JvmField
    val topAppBarLambda3: @Composable () -> Unit = {}

    @JvmField
    val topAppBarLambda4: @Composable RowScope.() -> Unit = {}

    @JvmField
    val topAppBarLambda5: @Composable () -> Unit = {}

    @JvmField
    val topAppBarLambda6: @Composable RowScope.() -> Unit = {}
}
