package documents

import androidx.compose.foundation.layout.t_2
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.compose.drawEmptyText
import app.core.Strings

object ComposableSingletons {
    /**
     * Drawn as the list item when there are no documents. The lambda is held in an object, so one
     * instance is reused.
     */
    val emptyItem: @Composable LazyItemScope.() -> Unit = {
        // mask 1 keeps the size fraction at its default
        drawEmptyText(t_2.h(Modifier, 0.0f, 1, null), stringResource(Strings.noDocuments))
    }
}
