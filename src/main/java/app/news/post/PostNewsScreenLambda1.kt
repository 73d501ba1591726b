/*
 * A composable lambda, held in a singleton, that renders the localized post_news_title string as
 * Text.
 */
package app.news.post

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

internal object PostNewsScreenLambda1 {
    val lambda: @Composable () -> Unit = {
        Text(stringResource(Strings.post_news_title))
    }
}
