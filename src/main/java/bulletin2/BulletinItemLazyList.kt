/*
 * Renders a scrollable feed of bulletin cards with Jetpack Compose. The list page takes its items,
 * reload state, paging flags and alert from a BulletinScreenBase, and builds each row with
 * BulletinListItemCell. Each cell stacks a header, a title, a description, an optional image
 * slider and a like and comment summary. Most taps are not handled here: the cell captures the
 * bulletin or its owner and passes it up to the view model, while image taps push a viewer onto
 * the activity's screen stack. BulletinItemHeader measures its title and uses that line count to
 * size the subtitle, so the subtitle's line limit depends on how the title lays out.
 */
package bulletin2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import nl.fentevex.base.FentevexMainActivity
import androidx.compose.foundation.text.ClickableText
import app.compose.ClearFocusIfKeyboardCloses
import app.compose.EmptyView
import app.compose.ImageSlider
import app.compose.LazyList
import app.compose.LikeAndCommentSummary
import app.compose.ScrollToTopOnItemsChange
import app.compose.TextWithUrlDetection
import app.compose.ZMAlertForHandler
import app.core.AppSpacing
import app.imagezoom.ImageViewerScreen
import app.resources.IconIds
import app.theme.AppTheme
import app.util.applyOptions
import app.util.dropShadow
import app.util.formatRelativeDate

/**
 * Builds the header row: a Coil avatar, a name and subtitle column, and an optional delete icon. A
 * tap on the row or on the subtitle outside the author span calls onHeaderClicked. The delete icon
 * appears only when item.canDelete is true and onDeleteClicked is non-null.
 */
@Composable
fun BulletinItemHeader(
    modifier: Modifier = Modifier,
    item: Bulletin,
    onHeaderClicked: () -> Unit,
    onDeleteClicked: (() -> Unit)?,
    onAuthorClicked: () -> Unit,
) {
    Row(
        modifier = modifier
            .clip(AppTheme.shapes.medium)
            .clickable(onClick = { onHeaderClicked() }),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar request loads item.ownerSlug as its data and takes its options from
        // AppTheme.images.avatarPlaceholder through applyOptions. It is cropped into a 50dp
        // clipped square.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(item.ownerSlug)
                .applyOptions(AppTheme.images.avatarPlaceholder)
                .build(),
            contentDescription = null,
            modifier = Modifier.size(50.dp).clip(AppTheme.shapes.medium),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(11.dp))
        // weight(1f) gives the text column the width left over by the avatar and the delete icon,
        // so long names are ellipsized instead of pushing the icon out of the row.
        Column(
            modifier = Modifier
                .weight(1f)
        ) {
            // Line count of the title; the subtitle gets one line less when the title wraps.
            val titleLineCount = remember { mutableStateOf(0) }
            Text(
                text = item.ownerName ?: "",
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                onTextLayout = { titleLineCount.value = it.lineCount },
                style = AppTheme.typography.body,
            )
            Spacer(Modifier.height(3.dp))

            val date = item.createdDateTime.formatRelativeDate { item.createdAtDisplay }

            // Both offsets stay 0 unless an owner exists and the source is an IxvarioOwner. The
            // range 0 until 0 is then empty, so every tap on the subtitle goes to onHeaderClicked.
            var clickableStart = 0
            var clickableEnd = 0
            val annotatedString = buildAnnotatedString {
                append(date)
                item.user?.let {
                    if (item.owner is Bulletin.IxvarioOwner) {
                        append("  •  ")
                        // The start offset is taken after the separator is appended, so a tap on
                        // the bullet still goes to the header. For example, with a date "2h" (2
                        // chars), the 5-char separator gives start 7. A name "Ann" then gives end
                        // 10, so offsets 7 to 9 call onAuthorClicked.
                        clickableStart = length
                        append(
                            AnnotatedString(
                                it.fullName,
                                SpanStyle(textDecoration = TextDecoration.Underline),
                            )
                        )
                        clickableEnd = length
                    }
                }
            }
            ClickableText(
                text = annotatedString,
                style = AppTheme.typography.caption,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (titleLineCount.value >= 2) 1 else 2,
                onClick = { offset ->
                    if (offset in clickableStart until clickableEnd) {
                        onAuthorClicked()
                    } else {
                        onHeaderClicked()
                    }
                },
            )
        }
        // Both conditions must hold. A null callback hides the icon even when the bulletin is
        // deletable.
        if (item.canDelete && onDeleteClicked != null) {
            Spacer(Modifier.width(11.dp))
            Image(
                painter = painterResource(IconIds.delete),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .alpha(0.7f)
                    .clickable { onDeleteClicked() },
            )
        }
    }
}

/**
 * Shows the page alert, then a full-screen list wired to the view model. The view model supplies
 * the items, the reload flag, pull-to-refresh, the "has more" check and the load-more call.
 */
@Composable
fun BulletinItemListPage(viewModel: BulletinScreenBase) {

    BulletinItemListPageAlert(viewModel)
    ClearFocusIfKeyboardCloses()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
    ) {
        val listState = rememberLazyListState()
        // The list state is shared with ScrollToTopOnItemsChange, keyed by
        // viewModel.events.scrollToTop, so the same state drives both the list and the
        // scroll-to-top behaviour.
        ScrollToTopOnItemsChange(lazyListState = listState, key = viewModel.events.scrollToTop)

        // Bottom padding adds bottomInset twice, plus 60dp, plus viewModel.spacing. For example,
        // an inset of 20dp and a spacing of 0 give 100dp below the last card.
        LazyList(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                bottom = AppSpacing.bottomInset + 60.dp + AppSpacing.bottomInset + viewModel.spacing.value
            ),
            state = listState,
            items = viewModel.loadedItems(),
            isLoading = viewModel.isReloading,
            onRefresh = { viewModel.reload() },
            hasMore = viewModel.canLoadMore(),
            onLoadMore = { viewModel.loadMore() },
            verticalArrangement = Arrangement.spacedBy(10.dp),
            listItemCell = { position ->

                val item = viewModel.loadedItems()[position]
                BulletinListItemCell(
                    item = item,
                    onClick = { viewModel.onItemSelected(it) },
                    onHeaderClicked = { viewModel.onSubItemClick(it) },
                    onDeleteBulletinItemClicked = { viewModel.onItemChanged(it) },
                    onAuthorClicked = { item.user?.let { viewModel.onActionClick(it) } },
                    onLikePressed = { bulletin, callback -> viewModel.onItemRetry(bulletin, callback) },
                    onLikesPressed = { viewModel.onItemDismiss(it) },
                    onCommentsPressed = { bulletin, liked -> viewModel.onItemToggle(bulletin, liked) },
                )
            },
            emptyView = { EmptyView() },
        )
    }
}

@Composable
fun BulletinItemListPageAlert(viewModel: BulletinScreenBase) {
    // The alert is composed only while this page is current and the alert reports isVisible.
    // Otherwise nothing is emitted.
    if (viewModel.isCurrentPage) {
        if (viewModel.alert?.isVisible == true) {
            viewModel.alert?.let { ZMAlertForHandler(it) }
        }
    }
}

/**
 * Draws one white card with a soft shadow. The whole card is clickable and calls onClick with the
 * bulletin, and every inner callback is adapted to pass this item.
 */
@Composable
fun BulletinListItemCell(
    item: Bulletin,
    onClick: (Bulletin) -> Unit,
    onHeaderClicked: (Bulletin.Owner) -> Unit,
    onDeleteBulletinItemClicked: (Bulletin) -> Unit,
    onAuthorClicked: () -> Unit,
    onLikePressed: (Bulletin, () -> Unit) -> Unit,
    onLikesPressed: (Bulletin) -> Unit,
    onCommentsPressed: (Bulletin, Boolean) -> Unit,
) {

    // Modifier order matters here. The shadow and background come before clickable, and padding
    // comes last, so the click and ripple area covers the full card, including its padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .dropShadow(alpha = 0.05f, cornerRadius = 10.dp, offsetY = 2.dp)
            .background(Color.White)
            .clickable { onClick(item) }
            .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 6.dp)
    ) {
        BulletinItemHeader(
            item = item,
            onHeaderClicked = { onHeaderClicked(item.owner) },
            onDeleteClicked = { onDeleteBulletinItemClicked(item) },
            onAuthorClicked = { onAuthorClicked() },
        )

        Spacer(Modifier.height(15.dp))

        Text(
            text = item.title,
            color = AppTheme.colors.textPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = AppTheme.typography.body,
        )

        Spacer(Modifier.height(15.dp))

        TextWithUrlDetection(
            text = item.description,
            modifier = Modifier.fillMaxWidth(),
            style = AppTheme.typography.paragraph,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )

        // When there are no images, both the slider and its 20dp spacer are skipped, so text cards
        // keep a tighter layout.
        if (item.images.isNotEmpty()) {
            Spacer(Modifier.height(20.dp))

            val context = LocalContext.current

            // If the context is not a FentevexMainActivity or has no screen stack, an image tap does
            // nothing. The viewer receives the full URL list plus the tapped one.
            ImageSlider(
                modifier = Modifier.clip(AppTheme.shapes.medium),
                imageUrls = item.images.map { it.url },
                onImageClicked = { imageUrl ->
                    val activity = context as? FentevexMainActivity
                    activity?.getScreenStack()
                        ?.push(ImageViewerScreen(item.images.map { it.url }, imageUrl))
                },
            )
        }

        Spacer(Modifier.height(8.dp))

        // The summary's like click hands over a () -> Unit callback, which is forwarded with the
        // item. The comment click hands over a Boolean, which is forwarded unchanged as the second
        // argument.
        LikeAndCommentSummary(
            modifier = Modifier.fillMaxWidth(),
            liked = item.liked,
            likes = item.likeCount,
            comments = item.commentCount,
            onLikeClicked = { onLikePressed(item, it) },
            onLikesClicked = { onLikesPressed(item) },
            onCommentClicked = { onCommentsPressed(item, it) },
        )
    }
}
