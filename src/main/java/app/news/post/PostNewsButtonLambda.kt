/*
 * A composable RowScope lambda, held in a singleton, that renders the localized post_news_submit
 * string as Text.
 */
package app.news.post

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

internal object PostNewsButtonLambda {
    val lambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(Strings.post_news_submit))
    }
}
