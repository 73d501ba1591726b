/*
 * Composes the scrolling body of the member detail screen: a full-size column that scrolls with
 * the ScrollState it is given and is padded above the navigation bar. Its first child is a spacer
 * whose height comes from the shared header size state through HeaderHeightConverter, so the
 * sections start below the app bar measured in ScreenContent. The member view then supplies each
 * section in a fixed order, and several sections appear only when the view's flags allow them.
 */
package app.member.info

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntSize
import app.core.AppConfig
import app.core.AppSpacing
import app.theme.AppTheme
import app.util.withDensity

internal class ContentColumnContent(
    private val scrollState: ScrollState,
    private val member: MemberDetailScreenView,
    private val headerHeight: MutableState<IntSize>,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colors.background)
                .verticalScroll(scrollState)
                .windowInsetsPadding(WindowInsets.navigationBars),
        ) {
            // Reserves the space taken by the header drawn on top of the list
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(withDensity(remember { HeaderHeightConverter(headerHeight) }))
                    .background(AppTheme.colors.headerBackground),
            )
            member.UserHeaderSection()
            member.CongratulateButtonSection()
            // The after-header section appears only while the view asks for it.
            if (member.showAfterHeaderSection) {
                member.AfterHeaderSection()
            }
            member.ProfileDataSection()
            member.ChugSection()
            if (member.myGroupsSectionEnabled) {
                // On the member's own profile the section always appears. For other members, a
                // null user or a null item list makes isEmpty() == false evaluate to false, so the
                // section is hidden, just as it is for an empty list.
                if (!member.isOwnProfile()) {
                    // Other members only show the section when they have groups
                    if (member.user?.ixvarioItems?.isEmpty() == false) {
                        member.ConnectionsWithSection()
                    }
                } else {
                    member.ConnectionsWithSection()
                }
            }
            // The global following setting and this screen's flag must both be on.
            if (AppConfig.partSettings.isFollowingEnabled && member.followedUsersSectionEnabled) {
                member.FollowedUsersSection()
            }
            with(member) {
                FooterSection()
            }
            // The trailing spacer keeps the last section clear of the bottom edge once the column
            // is scrolled to its end.
            Spacer(modifier = Modifier.height(AppSpacing.screenBottomPadding))
        }
    }
}
