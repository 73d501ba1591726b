/*
 * Renders a member's own profile screen in Compose by overriding the section composables of
 * MemberDetailScreenView. The overrides add an optional block of options from the profile config,
 * an app bar whose navigation icon depends on showBackButton, a followed-users list, and a footer
 * with logout and, optionally, delete-account buttons. Every tap goes to one of the lambda
 * properties, which the hosting code assigns. Until it does, each one does nothing. showBackButton
 * is Compose state, so setting it from outside recomposes the app bar.
 */
package app.personal

import android.content.Context
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.compose.DefaultListCell
import app.compose.DefaultListCellImage
import app.compose.DefaultListCellTitleSubtitle
import app.compose.ListCellWithDivider
import app.compose.NavigationBackButton
import app.compose.NavigationManagerButton
import app.compose.NavigationSearchButton
import app.compose.TextListCell
import app.compose.TopAppBarNotificationsButton
import app.compose.UserHeaderCard
import app.compose.ZMTopAppBarAndStatusBarWithPartShadow
import app.compose.drawEmptyText
import app.config.ProfileConfig
import app.content.Member
import app.core.AppConfig
import app.core.AppSpacing
import app.R
import app.member.info.MemberDetailScreenView
import app.navigation.MainScreen
import app.theme.AppTheme
import app.util.WithContentColor
import app.util.coloredShadow
import app.util.conditional

open class ProfileScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner
) : MemberDetailScreenView(context, lifecycleOwner) {

    /**
     * Backed by mutableStateOf, so a write from outside recomposes AppBarAndStatusBar. True shows
     * a back button and hides the manager button. False shows the notifications button when
     * notifications are enabled, and otherwise no navigation icon.
     */
    var showBackButton by mutableStateOf(false)

    /**
     * Read again from config on each access rather than cached. ProfileDataSectionHeader also uses
     * it to choose its background and colours.
     */
    override val showAfterHeaderSection: Boolean
        get() = AppConfig.partSettings.profileConfig.topSection != null

    var onTopSectionOptionClicked: (ProfileConfig.TopSectionConfig.Option) -> Unit = {}
    var onEditPersonalDataButtonClicked: () -> Unit = {}
    var onEditPersonalGroupsButtonClicked: () -> Unit = {}
    var onLogoutButtonClicked: () -> Unit = {}
    var onDeleteAccountButtonClicked: () -> Unit = {}

    var onSearchActionClicked: () -> Unit = {}
    var onManagerActionClicked: () -> Unit = {}
    var onNotificationsActionClicked: () -> Unit = {}
    var onUserClicked: (Member) -> Unit = {}

    @Composable
    override fun AfterHeaderSection() {
        // remember keeps the topSection read on first composition, so a later config change is not
        // seen while this composable stays in composition. The null check uses that kept value.
        val topSection = remember { AppConfig.partSettings.profileConfig.topSection }
        if (topSection != null) {
            CardHeader(
                modifier = Modifier.background(AppTheme.colors.primary),
                title = topSection.title,
                color = AppTheme.colors.onPrimary
            )

            // The Box stacks the 32dp primary strip under the card. The card's top then overlaps
            // the primary colour, continuing the primary background of the CardHeader above.
            Box {
                // Primary-colored strip behind the top of the options card
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(32.dp)
                        .background(AppTheme.colors.primary)
                )

                // Modifier order matters here. The paddings come first, so the shadow and white
                // background are inset from the edges. The clip comes after the background, so
                // cell press effects stay inside the 5dp corners. animateContentSize animates
                // height changes when the right-hand items of the cells resize.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = AppSpacing.md)
                        .padding(bottom = AppSpacing.lg)
                        .fillMaxWidth()
                        .coloredShadow(
                            alpha = 0.07f,
                            cornerRadius = 5.dp,
                            offsetY = 4.dp,
                            blurRadius = 10.dp
                        )
                        .background(Color.White, RoundedCornerShape(5.dp))
                        .clip(RoundedCornerShape(5.dp))
                        .animateContentSize(),
                    verticalArrangement = Arrangement.Center
                ) {
                    // The right-hand content of each option cell is supplied by
                    // TopSectionHandler.instance. The tap passes the option itself to
                    // onTopSectionOptionClicked.
                    topSection.options.forEach { option ->
                        TextListCell(
                            title = option.title,
                            content = {
                                TopSectionHandler.instance.ListCellRightItem(option)
                            },
                            onClick = {
                                onTopSectionOptionClicked(option)
                            }
                        )

                        // Options are compared by equality with the last element. A divider
                        // follows every option except one equal to the last, so the card ends
                        // without a trailing line.
                        if (option != topSection.options.last()) {
                            Divider(
                                modifier = Modifier.padding(horizontal = AppSpacing.md),
                                color = AppTheme.colors.divider
                            )
                        }
                    }
                }
            }
        }
    }

    @Composable
    override fun AppBarAndStatusBar(modifier: Modifier, scrollState: ScrollState) {
        // The bar is transparent with no shadow while scrollState.value is 0. Once content has
        // scrolled by at least one pixel, it switches to the primary colour with a full-opacity
        // shadow.
        ZMTopAppBarAndStatusBarWithPartShadow(
            modifier = modifier,
            title = {
                Text(text = stringResource(R.string.profile_title))
            },
            navigationIcon = if (showBackButton) {
                {
                    NavigationBackButton(
                        onClick = {
                            onBackButtonClicked()
                        }
                    )
                }
            } else if (AppConfig.partSettings.notificationsEnabled) {
                {
                    // The unread count is read from MainScreen during composition. The badge
                    // reflects whatever value that call returns when this bar recomposes.
                    TopAppBarNotificationsButton(
                        count = MainScreen.unreadCount(),
                        onClick = {
                            onNotificationsActionClicked()
                        }
                    )
                }
            } else {
                null
            },
            actions = {
                if (!showBackButton) {
                    // The manager button appears only on the root variant, without a back button.
                    // The search button below is shown in both variants.
                    NavigationManagerButton(
                        onClick = {
                            onManagerActionClicked()
                        }
                    )
                }

                NavigationSearchButton(
                    onClick = {
                        onSearchActionClicked()
                    }
                )
            },
            containerColor = if (scrollState.value > 0) AppTheme.colors.primary else Color.Transparent,
            darkIcons = AppTheme.colors.isLight,
            shadowAlpha = if (scrollState.value > 0) 1f else 0f
        )
    }

    @Composable
    override fun ConnectionsWithSectionHeader() {
        // The icon on the groups header opens group editing through
        // onEditPersonalGroupsButtonClicked.
        CardHeader(
            title = stringResource(R.string.groups_title),
            showIcon = true,
            onIconClick = {
                onEditPersonalGroupsButtonClicked()
            }
        )
    }

    @Composable
    override fun FollowedUsersSection() {
        // If user or its following list is null, the whole section, including the header and
        // trailing spacer, is left out. An empty list still shows the header, the empty-state text
        // and the spacer.
        val ixvarioItems = user?.following
        if (ixvarioItems != null) {
            CardHeader(
                title = stringResource(R.string.followed_users_title)
            )

            if (ixvarioItems.isEmpty()) {
                drawEmptyText(modifier = Modifier.fillMaxWidth())
            }

            ixvarioItems.forEach {
                // Ends are found by equality with first() and last(). With a single followed user,
                // that cell gets both topAlign and bottomAlign, for example rounded at both ends.
                val isFirst = it == ixvarioItems.first()
                ListCellWithDivider(
                    bottomAlign = it == ixvarioItems.last(),
                    topAlign = isFirst
                ) {
                    DefaultListCell(
                        onClick = {
                            onUserClicked(it)
                        },
                        topContent = {
                            DefaultListCellImage(imageUrl = it.imageUrl)
                        },
                        middleContent = {
                            DefaultListCellTitleSubtitle(
                                modifier = Modifier.weight(1f),
                                title = it.fullName,
                                subtitle = it.subtitle
                            )
                        }
                    )
                }
            }

            // The bottom gap is added only when the section is drawn, so a null list leaves no
            // blank space.
            Spacer(modifier = Modifier.height(AppSpacing.lg))
        }
    }

    @Composable
    override fun ColumnScope.FooterSection() {
        // Logout is always shown. The divider and delete button are added only when
        // showDeleteAccountButton is set in the profile config.
        LogoutButton()

        if (AppConfig.partSettings.profileConfig.showDeleteAccountButton) {
            Divider(
                modifier = Modifier.padding(horizontal = AppSpacing.md),
                color = AppTheme.colors.divider
            )
            DeleteAccountButton()
        }
    }

    @Composable
    override fun ProfileDataSectionHeader() {
        // The colour is read here, in composable scope, so the conditional lambda captures a plain
        // value.
        val headerBackground = AppTheme.colors.primary
        // Without a top section, this header carries the primary background with onPrimary text
        // and icon, so it continues the coloured top of the screen. With a top section, it sits
        // below the options card on the default background, with textPrimary text and an accent
        // icon.
        CardHeader(
            modifier = Modifier.conditional(!showAfterHeaderSection) {
                background(headerBackground)
            },
            title = stringResource(R.string.profile_data_title),
            showIcon = true,
            color = if (showAfterHeaderSection) AppTheme.colors.textPrimary else AppTheme.colors.onPrimary,
            contentColor = if (showAfterHeaderSection) AppTheme.colors.accent else AppTheme.colors.onPrimary,
            onIconClick = {
                onEditPersonalDataButtonClicked()
            }
        )
    }

    fun isScreenWithBackButton(): Boolean = true

    @Composable
    override fun UserHeaderSection() {
        // A missing name or subtitle shows as empty text. onClick is null when there is no image
        // URL, so the header only responds to taps when an image exists. The badge opens
        // personal-data editing, the same as the profile data header icon.
        UserHeaderCard(
            imageUrl = userSummary?.imageUrl,
            name = userSummary?.fullName ?: "",
            subtitle = user?.subtitle ?: "",
            showBadge = true,
            onBadgeClick = {
                onEditPersonalDataButtonClicked()
            },
            onClick = userSummary?.imageUrl?.let {
                { onUserImageClicked() }
            }
        )
    }

    @Composable
    fun ColumnScope.DeleteAccountButton() {
        // The clip before clickable keeps the press effect inside the medium shape. The padding
        // after clickable is inside the touch area and enlarges the tappable region. The outer
        // padding only spaces the row from its neighbours.
        Row(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 10.dp, bottom = 10.dp)
                .clip(AppTheme.shapes.medium)
                .clickable {
                    onDeleteAccountButtonClicked()
                }
                .padding(horizontal = AppSpacing.md, vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The error colour marks this as the destructive action, in contrast with logout's
            // textSecondary.
            WithContentColor(color = AppTheme.colors.error) {
                Text(text = stringResource(R.string.delete_account_title))
            }
        }
    }

    @Composable
    fun ColumnScope.LogoutButton() {
        // Same layout and touch area as DeleteAccountButton, differing only in text, colour and
        // callback.
        Row(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 10.dp, bottom = 10.dp)
                .clip(AppTheme.shapes.medium)
                .clickable {
                    onLogoutButtonClicked()
                }
                .padding(horizontal = AppSpacing.md, vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            WithContentColor(color = AppTheme.colors.textSecondary) {
                Text(text = stringResource(R.string.logout_title))
            }
        }
    }
}
