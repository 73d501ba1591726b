/*
 * Holds two fixed composable row contents, each a Text showing a localized string resource; as
 * object fields, every use gets the same lambda instance.
 */
package ralterix.match

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

// Content lambdas for the two ZMButtons of the match screen.
object ComposableSingletons {
    /**
     * Label for the primary button.
     */
    val lambda1: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(Strings.matchPrimaryButtonText))
    }

    /**
     * Label for the secondary button.
     */
    val lambda2: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(Strings.matchSecondaryButtonText))
    }
}
