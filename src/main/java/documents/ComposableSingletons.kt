/*
 * Holds one reusable composable lambda that draws full-width text from the no-documents string
 * resource inside a lazy list item scope.
 */
package documents

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.compose.drawEmptyText
import app.resources.Strings

object ComposableSingletons {
    /**
     * Stored as a val in an object, so the same lambda instance is reused.
     */
    val emptyItem: @Composable LazyItemScope.() -> Unit = {
        // mask 1 keeps the size fraction at its default
        drawEmptyText(Modifier.fillMaxWidth(), stringResource(Strings.noDocuments))
    }
}
