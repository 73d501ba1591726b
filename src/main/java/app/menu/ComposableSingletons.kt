/*
 * Holds one composable row body for the more screen button. It picks a title string from the
 * current app part and, in the lustrum part, from the user's role, then shows that text, a 10 dp
 * gap and an icon.
 */
package app.menu

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.resources.IconIds
import app.resources.Strings
import app.core.AppPart
import app.core.UserRole

object ComposableSingletons {
    // Content of the button on the more screen: a title that depends on the app part and role, then an image
    val `content-2`: @Composable RowScope.() -> Unit = @Composable {
        // Both when blocks are used as values, so each must cover every AppPart and every
        // UserRole. A new entry in either will not build until a title is chosen for it here.
        val titleRes = when (AppPart.current) {
            AppPart.MAIN -> Strings.more_button_main
            AppPart.LUSTRUM -> when (UserRole.currentRole) {
                UserRole.MEMBER -> Strings.more_button_lustrum_member
                UserRole.ALUMNUS -> Strings.more_button_lustrum_alumnus
            }
        }
        Text(stringResource(titleRes))
        Spacer(modifier = Modifier.width(10.dp))
        // With a null content description, accessibility services treat the image as decoration
        // and rely on the text beside it.
        Image(
            painterResource(IconIds.more_button_image),
            contentDescription = null
        )
    }
}
