/*
 * Renders a Compose screen that lists member cards in an active section and a blocked section,
 * with pull-to-refresh, a loading overlay, an optional alert dialog and an optional add button.
 * The owner drives the screen by writing the public state fields, which are Compose snapshot
 * state, so each write recomposes the content set up in init. User actions leave the view through
 * the callback properties. Each row shows a chevron when the detail screen is enabled; otherwise
 * active rows show a block button and blocked rows show nothing on the right.
 */
package membercard

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.R
import app.compose.ZMButton
import app.compose.ZMTopAppBar
import app.compose.AnimatedLoaderOverlay
import app.compose.NavigationBackButton
import app.compose.ZMAlertForHandler
import app.core.AppConfig
import app.core.AppSpacing
import app.core.DialogState
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.CornerPosition
import app.util.conditional
import app.util.clipCorners
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import nl.fentevex.base.screens.base.ComposeScreenView

class MemberCardsScreenView(context: Context, lifecycleOwner: LifecycleOwner) :
    ComposeScreenView(context, lifecycleOwner) {

    /**
     * The callbacks default to empty lambdas, so events are dropped until the owner assigns them.
     * The click lambdas read these properties when they fire, so a handler assigned after init
     * still takes effect.
     */
    var onBackButtonClicked: () -> Unit = {}
    var onRefreshPulled: () -> Unit = {}
    var onItemClicked: (MemberCard) -> Unit = {}
    var onBlockCard: (MemberCard) -> Unit = {}
    var onAddButtonClicked: () -> Unit = {}

    /**
     * Reads of this snapshot list are tracked, so adding, removing or replacing entries makes the
     * derived active and blocked lists in ContentView recompute.
     */
    var items: SnapshotStateList<MemberCard> = mutableStateListOf()

    /**
     * While this is false, the refresh area contains no list at all, so the empty-section messages
     * do not appear before the first data arrives.
     */
    var firstDataLoaded by mutableStateOf(false)
    var refreshing by mutableStateOf(false)
    /**
     * No dialog is shown when this is null or when its isVisible is false.
     */
    var alertHandler: DialogState? by mutableStateOf(null)
    var loadingOverlay by mutableStateOf(false)
    /**
     * The padding is applied to the whole column and again to the add button, so a value of 56.dp
     * lifts both the list bottom and the button by that amount.
     */
    val extraBottomPadding: MutableState<Dp> = mutableStateOf(0.dp)

    /**
     * The config is read once at construction, so later config changes do not affect this view.
     */
    val detailScreenEnabled: Boolean = AppConfig.instance.isMemberCardDetailEnabled

    init {
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = extraBottomPadding.value)
                ) {
                    TopBar()
                    ContentView()
                }
                AnimatedLoaderOverlay(loadingOverlay)
                // The non-null assertion cannot fail here, because the safe-call check above is
                // false for a null handler.
                if (alertHandler?.isVisible == true) {
                    ZMAlertForHandler(alertHandler!!)
                }
            }
        }
    }

    @Composable
    private fun ContentView() {
        // Because remember has no keys, derivedStateOf recomputes only when the state it reads
        // changes. Unblocked cards are sorted newest first by lastTransaction, so transactions 5,
        // 9 and 2 are listed as 9, 5, 2.
        val activeCards by remember {
            derivedStateOf { items.filter { !it.isBlocked }.sortedByDescending { it.lastTransaction } }
        }
        val blockedCards by remember {
            derivedStateOf { items.filter { it.isBlocked }.sortedByDescending { it.lastTransaction } }
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.background)
        ) {
            // The spinner follows refreshing. The owner must set refreshing back to false after
            // handling onRefreshPulled, or the indicator keeps spinning.
            SwipeRefresh(
                state = rememberSwipeRefreshState(refreshing),
                onRefresh = { onRefreshPulled() },
                modifier = Modifier.fillMaxSize()
            ) {
                if (firstDataLoaded) {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        item {
                            Text(stringResource(R.string.member_cards_active_header))
                        }
                        // An empty section still shows its header, followed by a placeholder text
                        // in place of rows.
                        if (activeCards.isEmpty()) {
                            item {
                                Text(stringResource(R.string.member_cards_active_empty))
                            }
                        } else {
                            // Prefixed keys keep active and blocked rows apart in the lazy list
                            itemsIndexed(activeCards, key = { _, card -> "active_" + card.cardNumber }) { index, card ->
                                ListItem(card, index == 0, index == activeCards.lastIndex)
                            }
                        }
                        item {
                            Text(stringResource(R.string.member_cards_blocked_header))
                        }
                        if (blockedCards.isEmpty()) {
                            item {
                                Text(stringResource(R.string.member_cards_blocked_empty))
                            }
                        } else {
                            // Keys must be unique across the whole LazyColumn, so two cards with
                            // the same number in the same section would collide.
                            itemsIndexed(blockedCards, key = { _, card -> "blocked_" + card.cardNumber }) { index, card ->
                                ListItem(card, index == 0, index == blockedCards.lastIndex)
                            }
                        }
                    }
                }
            }
            // The button appears only when registration cards are enabled. Its own bottom padding
            // is stacked on the standard spacing, so it stays above the extra bottom area.
            if (AppConfig.instance.isRegistrationCard) {
                FloatingActionButton(
                    onClick = { onAddButtonClicked() },
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(horizontal = AppSpacing.horizontal, vertical = AppSpacing.vertical)
                        .padding(bottom = extraBottomPadding.value)
                ) {
                    Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.member_card_add_title))
                }
            }
        }
    }

    @Composable
    private fun ListItem(card: MemberCard, first: Boolean, last: Boolean) {
        // Only the first row of a section gets rounded top corners and only the last gets rounded
        // bottom corners. A section with a single card has both, so it is rounded on all four
        // corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .conditional(first) { clipCorners(CornerPosition.TOP) }
                .conditional(last) { clipCorners(CornerPosition.BOTTOM) }
                .background(Color.White)
        ) {
            // Without a detail screen, active cards get a block button instead of a chevron
            val showBlockButton by remember {
                // The button is shown only when there is no detail screen and the card is not
                // blocked, so blocked cards never offer a second block.
                derivedStateOf { !detailScreenEnabled && !card.isBlocked }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = detailScreenEnabled) { onItemClicked(card) }
                    .padding(
                        horizontal = AppSpacing.horizontal,
                        vertical = AppSpacing.vertical * (if (showBlockButton) 0.3f else 1.0f)
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.member_card_number, card.cardNumber.toString()),
                    modifier = Modifier.weight(1.0f),
                    style = AppTheme.typography.body
                )
                Spacer(Modifier.width(10.dp))
                // The chevron takes precedence over the block button, because the button condition
                // already requires the detail screen to be disabled.
                if (detailScreenEnabled) {
                    Image(
                        painter = painterResource(R.drawable.ic_arrow_right),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(AppTheme.colors.iconTint)
                    )
                } else if (showBlockButton) {
                    ZMButton(
                        onClick = { onBlockCard(card) },
                        colors = AppTheme.colors.buttonColors(AppTheme.colors.error)
                    ) {
                        Text(stringResource(R.string.member_card_block))
                    }
                }
            }
            // Dividers separate rows within a section but are not drawn after its last row, so the
            // rounded bottom edge is left clear.
            if (!last) {
                Divider(color = AppTheme.colors.divider, startIndent = AppSpacing.horizontal)
            }
        }
    }

    @Composable
    private fun TopBar() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // The back arrow forwards taps to onBackButtonClicked, so the owner decides what
            // navigation happens.
            ZMTopAppBar(
                title = { Text(stringResource(R.string.member_cards_title)) },
                navigationIcon = { NavigationBackButton(onClick = { onBackButtonClicked() }) }
            )
        }
    }

}
