/*
 * Holds one RowScope composable lambda that shows the member-card terms button label as text.
 */
package membercard2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.Strings

object MemberCardAddTermsComposables {
    val termsContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(Strings.member_card_terms_button))
    }
}
