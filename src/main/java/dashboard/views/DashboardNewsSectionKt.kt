/*
 * Renders the news block of a dashboard: a header, then either a horizontally scrolling row of
 * news cards, a loading view or a message. showDashboardNews reads the items and flags from
 * ItemListState and wires each card's callbacks back to it, binding the card's NewsItem into each
 * lambda. showNewsListCell draws one card with an optional image area, a title, a summary, body
 * text taken from HTML and, when AppConfig turns social features on, a like and comment row. Apart
 * from the remembered link flag, the cards keep no state of their own.
 */
package dashboard.views

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.compose.LikeAndCommentSummary
import app.compose.MultipleImagesIndicator
import app.config.DashboardStructureItem
import app.core.AppConfig
import app.core.AppSpacing
import news.NewsItem
import app.R
import app.richtext.HtmlRenderer
import app.theme.AppTheme
import app.util.coloredShadow
import app.util.withDefaults
import coil.compose.AsyncImage
import coil.request.ImageRequest
import nl.fentevex.base.FentevexMainActivity

/**
 * Picks what to show from viewModel in a fixed order: items first, then editMode, then
 * selectionMode chooses between the two message strings.
 */
@Composable
fun showDashboardNews(
    viewModel: ItemListState,
    dashboardStructureItem: DashboardStructureItem
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize()
            .padding(vertical = AppSpacing.spacing),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header's show-all action is passed straight through to viewModel.onShowAll.
        DashboardSectionHeader(
            dashboardStructureItem,
            stringResource(R.string.news_title),
            onShowAll = viewModel.onShowAll
        )

        // Order matters: a non-empty list is shown even while editMode is true, so the loading
        // view appears only when there are no items. For example, with no items and editMode
        // false, selectionMode true gives news_empty and selectionMode false gives news_error.
        when {
            viewModel.items.isNotEmpty() -> {
                LazyRow(
                    modifier = Modifier
                        .padding(vertical = AppSpacing.spacing)
                        .fillMaxWidth(),
                    state = rememberLazyListState(),
                    contentPadding = PaddingValues(horizontal = AppSpacing.horizontalPadding),
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(
                        10.dp,
                        Alignment.Start
                    )
                ) {
                    // Each card takes 75% of the row's size but is held to at most 300dp wide, for
                    // example 270dp in a 360dp row. Every callback captures this item, so the view
                    // model knows which card raised it.
                    items(viewModel.items) { item ->
                        showNewsListCell(
                            modifier = Modifier
                                .widthIn(max = 300.dp)
                                .fillParentMaxSize(0.75f),
                            item = item,
                            onClick = { viewModel.onItemClick(item) },
                            onLikeAction = { viewModel.onItemDropped(item, it) },
                            onComment = { viewModel.onItemLongClick(item) },
                            onToggle = { viewModel.onItemSelected(item, it) },
                            onItem = viewModel.onOpenItem,
                            onString = viewModel.onOpenLink
                        )
                    }
                }
            }
            viewModel.editMode -> NewsSectionLoading()
            else -> NewsSectionMessage(
                stringResource(if (viewModel.selectionMode) R.string.news_empty else R.string.news_error)
            )
        }
    }
}

/**
 * Every callback defaults to a no-op, so a caller may leave out any action it does not handle.
 */
@Composable
private fun showNewsListCell(
    modifier: Modifier = Modifier,
    item: NewsItem,
    onClick: () -> Unit = {},
    onLikeAction: (() -> Unit) -> Unit = {},
    onComment: () -> Unit = {},
    onToggle: (Boolean) -> Unit = {},
    onItem: (NewsItem) -> Unit = {},
    onString: (String) -> Unit = {}
) {
    val context = LocalContext.current
    // The shadow comes before clip, so it is drawn outside the rounded shape. Background and the
    // click ripple come after clip, so they stay inside it. aspectRatio 0.61 makes the card taller
    // than it is wide: a 270dp-wide card is about 443dp tall.
    Column(
        modifier = modifier
            .coloredShadow(
                color = Color.Black,
                alpha = 0.07f,
                borderRadius = AppTheme.shapes.cardRadius,
                blurRadius = 2.dp,
                offsetY = 7.dp
            )
            .clip(AppTheme.shapes.card)
            .background(Color.LightGray)
            .clickable { onClick() }
            .aspectRatio(0.61f)
    ) {
        // Text inside the card uses the theme's primary text colour unless it sets its own, as the
        // summary does.
        CompositionLocalProvider(LocalContentColor provides AppTheme.colors.textPrimary) {
            if (item.imageUrl != null) {
                // This is computed once per item rather than on each recomposition. A null or
                // blank link counts as no link.
                val hasLink = remember(item) { !item.link.isNullOrBlank() }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(AppSpacing.imageAspectRatio)
                        .clickable {
                            // Only reacts inside the main activity: opens the link if there is one, else the item
                            val activity = context as? FentevexMainActivity
                            // When the Context is not that activity or its navController is null,
                            // the click is still used up by this inner clickable. It is not passed
                            // on to the card's onClick.
                            if (activity?.navController != null) {
                                if (hasLink) {
                                    item.link?.let { onString(it) }
                                } else {
                                    onItem(item)
                                }
                            }
                        }
                ) {
                    // The image fills the box and is cropped to the fixed AppSpacing ratio, so
                    // images of any shape take the same height. The title serves as its
                    // accessibility description.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(item.imageUrl)
                            .withDefaults()
                            .build(),
                        contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                    // The indicator shows only for two or more images. An item with an imageUrl
                    // but zero or one entries in images shows none.
                    if (item.images.size > 1) {
                        MultipleImagesIndicator(Modifier.align(Alignment.BottomEnd))
                    }
                    // The link icon sits centred over the image and is decorative, so it has no
                    // content description.
                    if (hasLink) {
                        Image(
                            painter = painterResource(R.drawable.ic_link),
                            contentDescription = null,
                            modifier = Modifier.align(Alignment.Center)
                        )
                    }
                }
            }

            // The same value sets the start, top and end padding and the social row's sides, so
            // the text and that row line up.
            val horizontalPadding = 13.dp
            // Less bottom padding when the like and comment row follows
            val bottomPadding = if (AppConfig.instance.socialEnabled) 8.dp else horizontalPadding
            // weight(1f) gives this column all the card height left after the image and the social
            // row, so the body text below can shrink to fit.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = horizontalPadding,
                        top = horizontalPadding,
                        end = horizontalPadding,
                        bottom = bottomPadding
                    )
            ) {
                // The title stops at two lines with an ellipsis. The summary below stops at one
                // line and, with no overflow set, is clipped instead of ending in an ellipsis.
                Text(
                    item.title,
                    modifier = Modifier.fillMaxWidth(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = AppTheme.typography.title
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    item.summary,
                    fontSize = 14.sp,
                    maxLines = 1,
                    style = AppTheme.typography.body.copy(color = AppTheme.colors.textSecondary)
                )
                Spacer(Modifier.height(12.dp))
                // A new HtmlRenderer renders the content on every recomposition, and only the
                // string form of its result is shown. weight(1f) lets this text use only the space
                // left after the title and summary, with an ellipsis where it is cut.
                Text(
                    HtmlRenderer().render(item.content).toString(),
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    overflow = TextOverflow.Ellipsis,
                    style = AppTheme.typography.caption
                )
            }

            // The row appears only when social features are on, which matches the smaller bottom
            // padding above. The argument of its like callback goes to onLikeAction, which the
            // list turns into viewModel.onItemDropped for this item.
            if (AppConfig.instance.socialEnabled) {
                LikeAndCommentSummary(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = horizontalPadding),
                    item.likeCount,
                    item.commentCount,
                    item.liked,
                    onLike = { onLikeAction(it) },
                    onComment = { onComment() },
                    onToggle = { onToggle(it) }
                )
            }
        }
    }
}
