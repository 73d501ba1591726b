/*
 * Holds two composable lambdas for the add-member-card UI: a header that shows the add-card title
 * and a RowScope button label that shows the add-button text.
 */
package membercard2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

object MemberCardAddComposables {
    val headerContent: @Composable () -> Unit = {
        Text(stringResource(Strings.member_card_add_title))
    }

    val buttonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(Strings.member_card_add_button))
    }
}
