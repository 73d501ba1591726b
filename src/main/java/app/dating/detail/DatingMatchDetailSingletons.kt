/*
 * Supplies the row content for the match-detail button, a composable that shows its label from
 * string resources. The content getter returns the single lambda stored in the nested object each
 * time.
 */
package app.dating.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

object DatingMatchDetailSingletons {

    val content: @Composable RowScope.() -> Unit
        get() = DatingMatchButtonContent.contentLambda

    internal object DatingMatchButtonContent {
        val contentLambda: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(Strings.datingMatchDetailButton),
            )
        }
    }
}
