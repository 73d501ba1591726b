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

@Composable
fun BulletinItemHeader(
    modifier: Modifier = Modifier,
    item: Bulletin,
    onHeaderClicked: () -> Unit,
    onDeleteClicked: (() -> Unit)?,
    onAuthorClicked: () -> Unit,
) {
    // The clip comes before clickable, so the click ripple follows the rounded shape instead of
    // the full rectangle.
    Row(
        modifier = modifier
            .clip(AppTheme.shapes.medium)
            .clickable(onClick = { onHeaderClicked() }),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(item.getFirstImageUrl())
                .withPlaceholder(AppTheme.images.avatarPlaceholder)
                .build(),
            contentDescription = null,
            modifier = Modifier.size(50.dp).clip(AppTheme.shapes.medium),
            contentScale = ContentScale.Crop,
        )
        Spacer(Modifier.width(11.dp))
        Column(
            modifier = Modifier
                .weight(1f)
        ) {
            // Line count of the title; the subtitle gets one line less when the title wraps.
            val titleLineCount = remember { mutableStateOf(0) }
            Text(
                text = item.getTitle(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                onTextLayout = { titleLineCount.value = it.lineCount },
                style = AppTheme.typography.body,
            )
            Spacer(Modifier.height(3.dp))

            val date = formatRelativeDate(item.getCreatedDateTime()) { item.getFormattedDate() }

            // Both offsets stay 0 unless an owner exists and the source is an IxvarioOwner. The
            // range 0 until 0 is then empty, so every tap on the subtitle goes to onHeaderClicked.
            var clickableStart = 0
            var clickableEnd = 0
            val annotatedString = buildAnnotatedString {
                append(date)
                item.getOwner()?.let {
                    if (item.getSource() is Bulletin.IxvarioOwner) {
                        append("  •  ")
                        // The offsets are read from the builder's length before and after the
                        // underlined span. The half-open range covers exactly its characters; for
                        // example, a 10-char date plus the 5-char separator gives start 15.
                        clickableStart = length
                        append(
                            AnnotatedString(
                                it.getIxvario(),
                                SpanStyle(textDecoration = TextDecoration.Underline),
                            )
                        )
                        clickableEnd = length
                    }
                }
            }
            // titleLineCount is 0 until the title has been laid out, so the first frame allows two
            // subtitle lines. It drops to one after the title reports two lines and this
            // recomposes.
            ClickableAnnotatedText(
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
        // The icon needs both the item's permission and a callback. BulletinListItemCell always
        // passes a callback, so there only getCanDelete decides.
        if (item.getCanDelete() && onDeleteClicked != null) {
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
        LazyListStateEffect(listState, viewModel.getListEvent())

        // bottomInset is counted twice, plus 60dp and the view model spacing. For example, with a
        // 16dp inset and 8dp spacing the bottom padding is 16 + 60 + 16 + 8 = 100dp. Inside
        // itemContent, a tap on the author does nothing when the item has no owner.
        LazyList(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                bottom = AppDimens.bottomInset + 60.dp + AppDimens.bottomInset + viewModel.getSpacing().value
            ),
            state = listState,
            items = viewModel.getItems(),
            loading = viewModel.isLoading(),
            onActionClick = { viewModel.getOnActionClick()() },
            enabled = viewModel.isEnabled(),
            onLoadMore = { viewModel.getOnLoadMore()() },
            spacing = Arrangement.spacedBy(10.dp),
            itemContent = { position ->

                val item = viewModel.getItems()[position]
                BulletinListItemCell(
                    item = item,
                    onClick = { viewModel.onItemSelected(it) },
                    onHeaderClicked = { viewModel.onSubItemClick(it) },
                    onDeleteBulletinItemClicked = { viewModel.onItemDismiss(it) },
                    onAuthorClicked = { viewModel.onItemChanged(item.getOwner() ?: return@BulletinListItemCell) },
                    onLikePressed = { bulletin, callback -> viewModel.onItemCallback(bulletin, callback) },
                    onLikesPressed = { viewModel.onItemToggle(it) },
                    onCommentsPressed = { bulletin, liked -> viewModel.onItemLike(bulletin, liked) },
                )
            },
            emptyContent = { BulletinListEmpty() },
        )
    }
}

@Composable
fun BulletinItemListPageAlert(viewModel: BulletinScreenBase) {
    // Nothing is rendered unless alerts are enabled and the dialog is non-null and visible. The
    // let also covers getDialog returning null on its second call.
    if (viewModel.shouldShowAlerts()) {
        if (viewModel.getDialog()?.isVisible() == true) {
            viewModel.getDialog()?.let { AlertContentSlot.Render(it) }
        }
    }
}

@Composable
fun BulletinListItemCell(
    item: Bulletin,
    onClick: (Bulletin) -> Unit,
    onHeaderClicked: (Bulletin.Source) -> Unit,
    onDeleteBulletinItemClicked: (Bulletin) -> Unit,
    onAuthorClicked: () -> Unit,
    onLikePressed: (Bulletin, () -> Unit) -> Unit,
    onLikesPressed: (Bulletin) -> Unit,
    onCommentsPressed: (Bulletin, Boolean) -> Unit,
) {

    // The padding comes after clickable, so the whole card, including its padding, reacts to taps.
    // Header and delete clicks are consumed by their own clickables first.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .softShadow(alpha = 0.05f, cornerRadius = 10.dp, offsetY = 2.dp)
            .background(Color.White)
            .clickable { onClick(item) }
            .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 6.dp)
    ) {
        BulletinItemHeader(
            item = item,
            onHeaderClicked = { onHeaderClicked(item.getSource()) },
            onDeleteClicked = { onDeleteBulletinItemClicked(item) },
            onAuthorClicked = { onAuthorClicked() },
        )

        Spacer(Modifier.height(15.dp))

        Text(
            text = item.getDescription(),
            color = AppTheme.colors.textPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = AppTheme.typography.body,
        )

        Spacer(Modifier.height(15.dp))

        LinkifiedText(
            text = item.getContent(),
            modifier = Modifier.fillMaxWidth(),
            style = AppTheme.typography.paragraph,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )

        // The slider and its 20dp spacer are skipped entirely for items without images.
        if (item.getImages().isNotEmpty()) {
            Spacer(Modifier.height(20.dp))

            // The context is read during composition because LocalContext cannot be read inside
            // the non-composable click lambda.
            val context = LocalContext.current

            // If the context is not a FentevexMainActivity or has no screen stack, an image tap does
            // nothing. The viewer receives the full URL list plus the tapped one.
            ImageSlider(
                modifier = Modifier.clip(AppTheme.shapes.medium),
                images = item.getImages().map { it.getUrl() },
                onImageClick = { imageUrl ->
                    val activity = context as? FentevexMainActivity
                    activity?.getScreenStack()
                        ?.push(ImageViewerScreen(item.getImages().map { it.getUrl() }, imageUrl))
                },
            )
        }

        Spacer(Modifier.height(8.dp))

        LikeAndCommentSummary(
            modifier = Modifier.fillMaxWidth(),
            liked = item.isLiked(),
            likeCount = item.getLikeCount(),
            commentCount = item.getCommentCount(),
            onLikePressed = { onLikePressed(item, it) },
            onLikesPressed = { onLikesPressed(item) },
            onCommentsPressed = { onCommentsPressed(item, it) },
        )
    }
}
