/*
 * Draws a news feed screen in Compose on top of a base list screen: a top bar, a scrolling list of
 * news cards and an optional floating button for posting. Host code sets the public state flags
 * and the callback lambdas, and the composables read them, so changing showSearchAction or
 * showFloatingActionButton redraws the bar or the button. renderLazyList builds the LazyColumn and
 * hands each index to the base class's renderLazyCell, while renderCell draws one card from an
 * entry of items cast to NewsItem. extraBottomPadding is read by the list's content padding, the
 * list modifier and the button, so all three use the same bottom inset.
 */
package news

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.R
import app.compose.ImageSlider
import app.compose.LikeAndCommentSummary
import app.compose.NavigationBackButton
import app.compose.NavigationManagerButtonIfNeeded
import app.compose.NavigationSearchButton
import app.compose.StateChangeEffect
import app.compose.TopAppBarNotificationsButton
import app.compose.ZMTopAppBarAndStatusBar
import app.core.AppConfig
import app.core.AppSpacing
import app.navigation.MainScreen
import app.richtext.HtmlText
import app.richtext.rememberHtmlCompose
import app.theme.AppTheme
import app.util.dropShadow
import app.util.paddingBottomNavBarsWithIme
import kotlinx.coroutines.launch
import nl.fentevex.base.screens.base.BaseListScreenView

class NewsScreenView(context: Context, lifecycleOwner: LifecycleOwner) : BaseListScreenView(context, lifecycleOwner) {
    /**
     * Backed by Compose state, so flipping it recomposes the top bar; it hides or shows both the
     * manager button and the search button.
     */
    var showSearchAction by mutableStateOf(false)
    var showFloatingActionButton by mutableStateOf(false)
    /**
     * Kept as a MutableState object rather than a delegated property so the state itself can be
     * passed to paddingBottomNavBarsWithIme; the other readers use .value.
     */
    val extraBottomPadding: MutableState<Dp> = mutableStateOf(0.dp)

    var onSearchActionClicked: () -> Unit = {}
    var onManagerActionClicked: () -> Unit = {}
    /**
     * Receives the liked item plus the lambda that LikeAndCommentSummary passes to onLikeClicked,
     * forwarded unchanged.
     */
    var onLikePressed: (NewsItem, () -> Unit) -> Unit = { _, _ -> }
    var onLikesPressed: (NewsItem) -> Unit = { _ -> }
    /**
     * The Boolean is whatever LikeAndCommentSummary passes to onCommentClicked.
     */
    var onCommentsPressed: (NewsItem, Boolean) -> Unit = { _, _ -> }
    /**
     * Gets the item and the URL of the image that was tapped in its slider.
     */
    var onShowImageScreen: (NewsItem, String) -> Unit = { _, _ -> }
    /**
     * Takes the item's youtubeCode as it is, so the parameter is nullable.
     */
    var onShowYoutubeScreen: (String?) -> Unit = {}
    var onShowPostNewsScreen: () -> Unit = {}
    var onNotificationsActionClicked: () -> Unit = {}

    @Composable
    override fun renderTopBarAndStatusBar() {
        // The navigation icon is chosen in order: the back button when showBackButton is set,
        // otherwise the notifications button with MainScreen.unreadCount() when notifications are
        // enabled, otherwise null for no icon.
        ZMTopAppBarAndStatusBar(
            title = {
                Text(this.title)
            },
            navigationIcon = if (this.showBackButton) {
                { NavigationBackButton(onClick = { onBackButtonClicked() }) }
            } else if (AppConfig.partSettings.notificationsEnabled) {
                { TopAppBarNotificationsButton(MainScreen.unreadCount(), onClick = { onNotificationsActionClicked() }) }
            } else {
                null
            },
            actions = {
                if (showSearchAction) {
                    // Sits inside the showSearchAction check, so with the flag false neither this
                    // button nor the search button is drawn.
                    NavigationManagerButtonIfNeeded(
                        onClick = { onManagerActionClicked() })
                    NavigationSearchButton(onClick = { onSearchActionClicked() })
                }
            })
    }

    @Composable
    override fun renderContent() {
        // The Box lets the button float over the list; it is drawn after super.renderContent(), so
        // it stays on top.
        Box(modifier = Modifier.fillMaxSize()) {
            super.renderContent()
            if (this@NewsScreenView.showFloatingActionButton) {
                // The padding is chained: the AppSpacing margins come first, then
                // extraBottomPadding adds to the bottom, so an inset of 56.dp raises the button
                // 56.dp above its usual spot.
                FloatingActionButton(
                    onClick = { onShowPostNewsScreen() },
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(horizontal = AppSpacing.start, vertical = AppSpacing.end)
                        .padding(bottom = this@NewsScreenView.extraBottomPadding.value)
                ) {
                    Icon(Icons.Filled.Add, contentDescription = null)
                }
            }
        }
    }

    /**
     * Uses the same inset as the button, so the last card can scroll clear of whatever covers the
     * bottom.
     */
    @Composable
    override fun lazyListContentPadding(): PaddingValues = PaddingValues(bottom = extraBottomPadding.value)

    @Composable
    override fun renderLazyList() {
        // The remembered state keeps the scroll position across recompositions, and the scope runs
        // the suspending scrollToItem.
        val listState = rememberLazyListState()
        val scope = rememberCoroutineScope()
        handleScrolled(listState)
        // Scroll once to a requested index, then clear the request
        StateChangeEffect(this.scrollToIndex) {
            // -1 means no pending request. For example, with scrollToIndex 5 the property is reset
            // to -1 and scrollToItem(5) is launched; the reset fires the effect again, but -1
            // fails this check.
            if (this.scrollToIndex >= 0) {
                // Inside apply, this is the captured Int, so clearing the property does not change
                // the index that is scrolled to.
                scrollToIndex.apply {
                    scrollToIndex = -1
                    scope.launch {
                        listState.scrollToItem(this@apply)
                    }
                }
            }
        }

        LazyColumn(
            state = listState,
            contentPadding = lazyListContentPadding(),
            modifier = Modifier
                .fillMaxSize()
                .paddingBottomNavBarsWithIme(extraBottomPadding),
            verticalArrangement = Arrangement.spacedBy(10.dp)

        ) {
            // Keys by NewsItem id so cells keep their state when entries move; getOrNull yields
            // null past the end, and a null item falls back to the index as the key.
            items(
                count = this@NewsScreenView.itemCount(),
                key = { index -> (this@NewsScreenView.items.getOrNull(index) as NewsItem?)?.id ?: index },
                itemContent = { index ->
                    this@NewsScreenView.renderLazyCell(index)
                })
        }

    }

    @Composable
    override fun renderCell(index: Int) {
        // The cast throws if the entry is not a NewsItem, and the index must be within items.
        val item = this.items.get(index) as NewsItem

        Column(modifier = Modifier
            .fillMaxWidth()
            .dropShadow()
            .background(Color.White)
        ) {
            // clickable comes before padding, so the padded area is tappable too; the bottom
            // padding shrinks to 6.dp only when the likes row follows.
            Column(modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = { onItemClicked(item) })
                .padding(
                    start = 18.dp,
                    top = 18.dp,
                    end = 18.dp,
                    bottom = if (AppConfig.partSettings.likesAndCommentsEnabled) 6.dp else 18.dp)
            ) {
                // The slider and its 15.dp spacer are both skipped for items without images.
                if (item.getImages().isNotEmpty()) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(AppTheme.shapes.image),
                        contentAlignment = Alignment.Center
                    ) {
                        // A tap on any image opens the YouTube screen when the item has a code,
                        // otherwise the image screen with the tapped URL.
                        ImageSlider(imageUrls = item.getImages().map { it.url },
                            onImageClicked = { imageUrl ->
                                if (item.hasYoutubeCode()) {
                                    onShowYoutubeScreen(item.youtubeCode)
                                } else {
                                    this@NewsScreenView.onShowImageScreen(item, imageUrl)
                                }
                            })
                        // The play icon is drawn after the slider and centered over it.
                        if (item.hasYoutubeCode()) {
                            Image(
                                painter = painterResource(R.drawable.ic_youtube_play),
                                contentDescription = null,
                                modifier = Modifier.align(Alignment.Center))
                        }
                    }
                    Spacer(modifier = Modifier.height(15.dp))
                }
                Text(
                    text = item.title,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTheme.typography.title)
                Spacer(modifier = Modifier.height(5.dp))
                Text(
                    text = item.displayDate,
                    color = AppTheme.colors.secondaryText,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTheme.typography.caption)
                Spacer(modifier = Modifier.height(10.dp))
                // Turns the item's HTML text into an annotated string, shown in at most three
                // lines with an ellipsis.
                val htmlCompose = rememberHtmlCompose(html = item.text)
                HtmlText(
                    modifier = Modifier.fillMaxWidth(),
                    text = htmlCompose.annotatedResult,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3)
                // Checks the same flag as the bottom padding above, so the 6.dp padding and this
                // row appear together.
                if (AppConfig.partSettings.likesAndCommentsEnabled) {
                    Spacer(modifier = Modifier.height(20.dp))
                    LikeAndCommentSummary(
                        modifier = Modifier.fillMaxWidth(),
                        likes = item.likeCount,
                        comments = item.commentCount,
                        liked = item.liked,
                        onLikeClicked = { this@NewsScreenView.onLikePressed(item, it) },
                        onLikesClicked = { onLikesPressed(item) },
                        onCommentClicked = {
                            onCommentsPressed(item, it)
                        })
                }
            }
        }

    }



}
