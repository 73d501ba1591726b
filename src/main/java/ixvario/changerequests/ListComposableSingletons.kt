/*
 * Holds fixed composable lambdas for list content as object properties, so each composition reuses
 * the same instances. The two section headers differ only in top padding (0 and 40 dp) and string
 * resource. Another lambda draws empty-state text across the full width, and the last one is the
 * body of the load-more indicator.
 */
package ixvario.changerequests

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.compose.LoadMoreView
import app.compose.SectionHeader
import app.compose.drawEmptyText
import app.core.AppSpacing

/**
 * The LazyItemScope receivers tie the first three to lazy list item blocks; the last needs an
 * AnimatedVisibilityScope.
 */
internal object ListComposableSingletons {
    // list item with the first section title
    val lambda1: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(
            modifier = Modifier.padding(top = 0.dp),
            text = stringResource(R.string.CHANGE_REQUESTS_FIRST_SECTION_TITLE),
        )
    }
    
    // full-width list item with vertical padding
    val lambda2: @Composable LazyItemScope.() -> Unit = {
        drawEmptyText(Modifier.fillMaxWidth().padding(vertical = AppSpacing.standard()))
    }
    
    // list item with the second section title
    val lambda3: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(
            modifier = Modifier.padding(top = 40.dp),
            text = stringResource(R.string.CHANGE_REQUESTS_SECOND_SECTION_TITLE),
        )
    }
    
    // content of the animated load-more indicator
    val lambda4: @Composable AnimatedVisibilityScope.() -> Unit = {
        LoadMoreView()
    }
}
