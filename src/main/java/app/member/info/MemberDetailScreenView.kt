/*
 * Renders a member profile screen with Jetpack Compose and exposes it as a classic screen view.
 * Outside code writes the mutableStateOf-backed properties, such as the two profile models and the
 * button flags, and the composables recompose from them. User actions leave through the assignable
 * on* lambdas. The init block hands the whole view to ScreenContent as the composition root. Open
 * sections, open flags and no-op hooks let subclasses add content or change what is drawn, while
 * the shared pieces (CardHeader, PersonalInfoCell) keep the styling consistent.
 */
package app.member.info

import ixvario.Ixvario
import android.content.Context
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.compose.drawEmptyText
import app.compose.FlexRow
import app.compose.DefaultListCell
import app.compose.DefaultListCellTitleSubtitle
import app.compose.ListCellWithDivider
import app.compose.NavigationBackButton
import app.compose.ZMTopAppBarAndStatusBarWithPartShadow
import app.compose.UserHeaderCard
import app.compose.UserInfoBottomSheet
import app.compose.ZMButton
import app.content.MemberProfile
import app.content.Member
import app.core.AppConfig
import app.core.AppSpacing
import app.core.DialogState
import app.core.UserRole
import app.R
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.clickableRipple
import app.util.coloredShadow
import nl.fentevex.base.screens.base.ComposeScreenView

/**
 * State properties are Compose snapshot state, so assigning any of them from outside triggers
 * recomposition of every section that reads it.
 */
open class MemberDetailScreenView(context: Context, lifecycleOwner: LifecycleOwner) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * The detailed model (user) and the summary model (userSummary) are set independently, so each
     * section copes with either one being null on its own: sections either draw fallbacks or skip
     * themselves.
     */
    var user: MemberProfile? by mutableStateOf(null)
    var userSummary: Member? by mutableStateOf(null)
    var refreshing: Boolean by mutableStateOf(false)
    var alertHandler: DialogState? by mutableStateOf(null)
    /**
     * Flipped by personal info cells whose item has togglesBottomSheet set, and reset to false
     * when the bottom sheet is dismissed.
     */
    var bottomSheetActive: Boolean by mutableStateOf(false)
    var loadingOverlay: Boolean by mutableStateOf(false)
    /**
     * Starts false and is overwritten from userSummary whenever userSummary changes (see
     * CongratulateButtonSection), so a value set directly only lasts until the next summary
     * arrives.
     */
    var congratulateButtonEnabled: Boolean by mutableStateOf(false)
    /**
     * Unlike the congratulate flag, nothing in this class recomputes this one; it stays at
     * whatever the caller last set, defaulting to enabled.
     */
    var chugButtonEnabled: Boolean by mutableStateOf(true)
    var showConfetti: Boolean by mutableStateOf(false)
    /**
     * When false, PersonalInfoSection paints a 60dp primary-colored band behind the top of the
     * info card. When followedUsersExpanded is true, the chug button is hidden.
     */
    open val showAfterHeaderSection: Boolean = false
    open val followedUsersExpanded: Boolean = false

    /**
     * All callbacks default to no-ops, so clicks that happen before the caller wires them simply
     * do nothing.
     */
    var onBackButtonClicked: () -> Unit = {}
    var onRefreshPulled: () -> Unit = {}
    var onSocialNetworkLinkClicked: (String) -> Unit = {}
    var onIxvarioItemClicked: (Ixvario) -> Unit = { }
    var onChugButtonClicked: () -> Unit = {}
    var onCongratulateButtonClicked: () -> Unit = {}
    var onUserImageClicked: () -> Unit = {}
    var onFollowButtonClicked: () -> Unit = {}

    /**
     * Open toggles and the own-profile check default to a plain member view; subclasses override
     * them to change which sections apply.
     */
    open val myGroupsSectionEnabled: Boolean = true
    open fun isOwnProfile(): Boolean = false
    open val followedUsersSectionEnabled: Boolean = true

    init {
        // Match-parent margin params make the compose view fill its container; they are set before
        // setupView receives the view.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setupView(composeView)
        composeView.setContent {
            // ScreenContent(this) returns a composable lambda that is invoked immediately, so all
            // content is composed inside the system-aware app theme.
            AppThemeForSystem { ScreenContent(this)() }
        }
    }

    @Composable fun ChugSection() {

        // The button appears only when a summary is loaded, chug is enabled in config and the
        // followed-users list is not expanded; toggling any of these fades and expands it in or
        // shrinks it out rather than popping.
        AnimatedVisibility(
            visible = userSummary != null && AppConfig.partSettings.chugEnabled && !followedUsersExpanded,
            enter = fadeIn() + expandVertically(),
            exit = shrinkVertically() + fadeOut(),
        ) {
            ZMButton(
                onClick = { onChugButtonClicked() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppSpacing.large())
                    .padding(horizontal = AppSpacing.regular()),
                enabled = chugButtonEnabled,
            ) {
                Text(text = stringResource(R.string.chug))
            }
        }

    }

    @Composable open fun AfterHeaderSection() { }

    /**
     * Example: at scrollState.value 0 the bar is transparent with shadow alpha 0; at any positive
     * offset, e.g. 1, it switches to the primary color with full shadow, so the bar only gets a
     * background once content scrolls under it.
     */
    @Composable open fun AppBarAndStatusBar(modifier: Modifier, scrollState: ScrollState) {
        ZMTopAppBarAndStatusBarWithPartShadow(
            modifier = modifier,
            navigationIcon = { NavigationBackButton(onClick = { onBackButtonClicked() }) },
            containerColor = if (scrollState.value > 0) AppTheme.colors.primary else Color.Transparent,
            shadowAlpha = if (scrollState.value > 0) 1f else 0f,
        )
    }

    @Composable fun CardHeader(modifier: Modifier = Modifier, title: String, showIcon: Boolean = false, color: Color = AppTheme.colors.onBackground, contentColor: Color = AppTheme.colors.accent, onIconClick: () -> Unit = {}) {
        // IntrinsicSize.Min gives the row the height of its tallest child, which lets the 3dp
        // accent bar's fillMaxHeight match the title text instead of stretching to the whole
        // screen.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .padding(horizontal = AppSpacing.regular())
                .padding(top = AppSpacing.large(), bottom = AppSpacing.small()),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Accent bar in front of the title
            Box(
                modifier = Modifier
                    .background(AppTheme.colors.accent, RoundedCornerShape(50))
                    .width(3.dp)
                    .fillMaxHeight()
            )
            // Fixed gap between the accent bar and the title row.
            Spacer(modifier = Modifier.width(7.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    title,
                    color = color,
                    style = AppTheme.typography.h6,
                )
                // The action icon is drawn only on request; its ripple is unbounded with a 24dp
                // radius, so the touch feedback spreads beyond the 24dp icon, and it is tinted
                // with contentColor.
                if (showIcon) {
                    Image(
                        modifier = Modifier
                            .size(24.dp)
                            .clickableRipple(bounded = false, rippleRadius = 24.dp, onClick = { onIconClick() }),
                        painter = painterResource(R.drawable.ic_card_header_action),
                        contentDescription = stringResource(R.string.card_header_action),
                        colorFilter = ColorFilter.tint(contentColor),
                    )
                }
            }
        }
    }

    @Composable fun CongratulateButtonSection() {
        // Nothing is drawn unless congratulating is enabled in config and the summary explicitly
        // marks the button visible; a null summary counts as not visible.
        if (AppConfig.partSettings.congratulateEnabled && userSummary?.congratulateButtonVisible == true) {
            // Keyed on userSummary, so the enabled flag is copied from the summary once per new
            // summary; a null field becomes false.
            LaunchedEffect(userSummary) {
                congratulateButtonEnabled = userSummary?.congratulateButtonEnabled == true
            }
            Box(
                modifier = Modifier
                    .background(AppTheme.colors.primary)
                    .padding(horizontal = AppSpacing.regular())
            ) {
                ZMButton(
                    onClick = { onCongratulateButtonClicked() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = congratulateButtonEnabled,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = AppTheme.colors.accent,
                        contentColor = AppTheme.colors.onAccent,
                    ),
                ) {
                    Text(text = stringResource(R.string.congratulate))
                }
            }
        }
    }

    @Composable open fun ConnectionsWithSection() {

        // Without the detailed user model the whole section, including its spacers and header, is
        // skipped.
        val user = this.user ?: return

        Spacer(modifier = Modifier.height(AppSpacing.large()))

        ConnectionsWithSectionHeader()

        if (user.ixvarioItems.isNotEmpty()) {
            for (item in user.ixvarioItems) {
                // first and last are found by equality, not position: an item equal to the list's
                // first element is marked first wherever it appears. toList() makes the remember
                // key compare list contents, so the flags are recomputed when the items change.
                val first = remember(item, user.ixvarioItems.toList()) { item == user.ixvarioItems.first() }
                val last = remember(item, user.ixvarioItems.toList()) { item == user.ixvarioItems.last() }
                // The first and last flags let the divider cell round or align the top and bottom
                // of the group.
                ListCellWithDivider(
                    bottomAlign = last,
                    topAlign = first,
                ) {
                    DefaultListCell(
                        onClick = { onIxvarioItemClicked(item) },
                        topContent = null,
                        middleContent = { DefaultListCellTitleSubtitle(title = item.title, subtitle = item.subtitle) },
                    )
                }
            }
        }
        else {
            // An empty list still shows the header, followed by the shared empty-state text.
            drawEmptyText(modifier = Modifier.fillMaxWidth())
        }

        Spacer(modifier = Modifier.height(AppSpacing.large()))

    }

    @Composable
    protected open fun ConnectionsWithSectionHeader() {
        CardHeader(title = stringResource(R.string.connections_with))
    }

    @Composable open fun FollowedUsersSection() { }

    @Composable open fun ColumnScope.FooterSection() { }

    /**
     * Draws a caption label over a clickable value. A tap at a character carrying a "URL" string
     * annotation opens that annotation's item through the platform URI handler; any other tap
     * falls through to onClick, which may be null.
     */
    @Composable protected open fun PersonalInfoCell(modifier: Modifier, label: String, title: AnnotatedString, onClick: (() -> Unit)?) {
        Column(
            modifier = modifier.padding(horizontal = AppSpacing.regular(), vertical = AppSpacing.large())
        ) {
            Text(
                label,
                color = AppTheme.colors.textSecondary,
                style = AppTheme.typography.caption
            )
            Spacer(modifier = Modifier.height(5.dp))
            val uriHandler = LocalUriHandler.current
            // Annotations are looked up on title, not on the displayed text. A blank title shows
            // "-", carries no annotations and therefore always falls through to onClick.
            ClickableText(
                // Blank values are shown as a dash
                text = if (title.isBlank()) buildAnnotatedString { append("-") } else title,
                style = AppTheme.typography.body1,
                onClick = { position ->
                    val annotation = title
                        .getStringAnnotations(position, position)
                        .firstOrNull()
                    if (annotation != null && annotation.tag == "URL") {
                        uriHandler.openUri(annotation.item)
                    } else {
                        onClick?.invoke()
                    }
                },
            )
        }
    }

    /**
     * Lays out a white rounded card with a soft shadow holding the info cells, an optional row of
     * social icons and the phone bottom sheet. animateContentSize animates the card's height when
     * items appear or disappear.
     */
    @Composable protected open fun PersonalInfoSection(personalInfoItems: List<PersonalInfoItem>, socialNetworkLinks: List<SocialNetworkLink>) {
        Box(modifier = Modifier.fillMaxWidth()) {
            if (!showAfterHeaderSection) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .background(AppTheme.colors.primary)
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.regular())
                    .fillMaxWidth()
                    .heightIn(min = 100.dp)
                    .coloredShadow(alpha = 0.07f, borderRadius = 5.dp, offsetY = 4.dp, shadowRadius = 10.dp)
                    .background(Color.White, RoundedCornerShape(5.dp))
                    .clip(RoundedCornerShape(5.dp))
                    .animateContentSize(),
                verticalArrangement = Arrangement.Center
            ) {
                // A divider goes between cells only, never above the first. A null value becomes
                // an empty string so the cell shows "-".
                personalInfoItems.forEachIndexed { index, item ->
                    if (index != 0) {
                        Divider(
                            modifier = Modifier.padding(horizontal = AppSpacing.regular()),
                            color = AppTheme.colors.divider,
                        )
                    }
                    // Cells flagged togglesBottomSheet get a click handler that opens or closes
                    // the sheet; all other cells have no click action apart from embedded URL
                    // annotations.
                    PersonalInfoCell(
                        modifier = Modifier,
                        label = item.label,
                        title = item.value ?: AnnotatedString(""),
                        onClick = if (item.togglesBottomSheet) {
                            { bottomSheetActive = !bottomSheetActive }
                        } else null
                    )
                }
                // The separating divider is drawn only when both cells and links exist, so a card
                // with just one kind has no stray line.
                if (personalInfoItems.isNotEmpty() && socialNetworkLinks.isNotEmpty()) {
                    Divider(
                        modifier = Modifier.padding(horizontal = AppSpacing.regular()),
                        color = AppTheme.colors.divider,
                    )
                }
                if (socialNetworkLinks.isNotEmpty()) {
                    Box(
                        modifier = Modifier
                            .wrapContentSize()
                            .padding(horizontal = 8.dp, vertical = 12.dp)
                    ) {
                        // FlexRow lets the social icons wrap onto more lines when they do not fit
                        // in one; each icon passes its url to the callback.
                        FlexRow(alignment = Alignment.Start) {
                            socialNetworkLinks.forEach { item ->
                                IconButton(onClick = { onSocialNetworkLinkClicked(item.url) }) {
                                    Icon(
                                        painter = painterResource(item.imageRes),
                                        contentDescription = null,
                                    )
                                }
                            }
                        }
                    }
                }
                // The sheet shows the detailed user's full name and phone, either of which may be
                // null when no detailed model is loaded.
                if (bottomSheetActive) {
                    UserInfoBottomSheet(
                        onDismissRequest = { bottomSheetActive = false },
                        title = user?.fullName,
                        text = user?.phone,
                    )
                }
            }
        }
    }

    /**
     * Builds the profile data card. The lists are derived from both models and recomputed only
     * when either model changes, and the header and card are omitted when there is nothing to
     * show.
     */
    @Composable open fun ProfileDataSection() {

        val textColor = AppTheme.colors.onSurface

        val personalInfoItems by remember(userSummary, user) {
            derivedStateOf {
                // The item builder is chosen by the current global role, so members and alumni get
                // different sets of fields from the same two models.
                val mapping = when (UserRole.currentRole) {
                    UserRole.MEMBER -> PersonalInfoItem.Companion::getPersonalInfoItemsForMember
                    UserRole.ALUMNUS -> PersonalInfoItem.Companion::getPersonalInfoItemsForAlumnus
                }
                // Only items that have a value are shown
                mapping(context, textColor, userSummary, user)
                    .filter { !it.value.isNullOrEmpty() }
            }
        }

        val socialNetworkLinks by remember(user) {
            derivedStateOf {
                // Links whose url is empty are dropped, so a network the user never filled in gets
                // no icon.
                SocialNetworkLink.buildSocialLinks(user).filter { it.url.isNotEmpty() }
            }
        }

        // Example: zero info items and two links still shows the header and the card, containing
        // only the icon row; zero of both shows nothing at all.
        if (personalInfoItems.isNotEmpty() || socialNetworkLinks.isNotEmpty()) {
            ProfileDataSectionHeader()
            PersonalInfoSection(personalInfoItems = personalInfoItems, socialNetworkLinks = socialNetworkLinks)
        }

    }

    /**
     * Gives the header a primary background with onPrimary text and icon colors, so it blends into
     * the colored band drawn behind the card.
     */
    @Composable protected open fun ProfileDataSectionHeader() {
        CardHeader(
            modifier = Modifier.background(AppTheme.colors.primary),
            title = stringResource(R.string.profile_data),
            color = AppTheme.colors.onPrimary,
            contentColor = AppTheme.colors.onPrimary,
        )
    }

    @Composable open fun UserHeaderSection() {
        // The image click handler exists only when a summary with a non-null imageUrl is loaded;
        // otherwise null is passed and the image is not clickable.
        val onImageClick = userSummary?.run {
            if (imageUrl!=null) {{ onUserImageClicked() }}
            else null
        }
        // Missing name or subtitle fall back to empty strings. The follow state and follow button
        // appear only when the detailed user explicitly reports isFollowing or canFollow as true.
        UserHeaderCard(
            imageUrl = userSummary?.imageUrl,
            name = userSummary?.fullName ?: "",
            subtitle = user?.subtitle ?: "",
            onClick = onImageClick,
            isSelected = user?.isFollowing == true,
            showButton = user?.canFollow == true,
            onButtonClick = { onFollowButtonClicked() },
        )
    }

}
