/*
 * Keeps two fixed composable lambdas, one showing the summary title and one showing the submit
 * label inside a RowScope, so each call site gets the same instance.
 */
package app.shop

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

internal object ShopOrderSummarySingletons {
    val textLambda: @Composable () -> Unit = {
        Text(stringResource(Strings.shopOrderSummaryTitle))
    }

    val buttonLambda: (@Composable RowScope.() -> Unit) = {
        Text(stringResource(Strings.shopOrderSubmitButton))
    }
}
