package newspicker

import app.R
import app.core.AppContext
import news.NewsItem
import picker.RemotePickerScreen

/**
 * Picks one news item (GET news, paged) to link to a push; tapping the chosen item again clears the
 * choice, so the link stays optional.
 */
class NewsPickerScreen(
    selectedItem: NewsItem?,
    onConfirm: (NewsItem?) -> Unit
) : RemotePickerScreen(
    title = AppContext.context.getString(R.string.notification_composer_related_news_item_label),
    requestUrlPath = "news",
    parseItemFunction = { NewsItem(it) },
    multiSelect = true,
    singleSelect = selectedItem,
    onSelected = { onConfirm(it as NewsItem?) }
)
