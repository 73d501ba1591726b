/*
 * Renders one tinted icon button per social link, in list order. Each click is handled by a
 * SocialNetworkLinkInvoker bound to the detail screen view and that link.
 */
package app.member.info

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import app.theme.AppTheme

class PersonalInfoItemList(
    private val list: List<SocialNetworkLink>,
    private val view: MemberDetailScreenView
) {

    @Composable
    fun content() {
        for (itemSocial in list) {
            IconButton(
                onClick = SocialNetworkLinkInvoker(view, itemSocial)
            ) {
                // No content description is set, so the icon has no spoken label.
                Icon(
                    painter = painterResource(itemSocial.imageRes),
                    contentDescription = null,
                    tint = AppTheme.colors.iconTint
                )
            }
        }
    }

}
