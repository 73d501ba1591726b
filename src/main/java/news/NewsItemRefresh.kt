package news

import app.banner.ServerRequest
import org.json.JSONObject

/**
 * Loads one news item by id (GET news/{id}). The request starts on construction, and both
 * callbacks run on the main thread.
 */
class NewsItemRefresh(
    itemId: String,
    onSuccess: (NewsItem) -> Unit,
    onFailure: () -> Unit,
) : ServerRequest(
    path = "news/$itemId",
    method = { builder, _ -> builder.get() },
    body = JSONObject(),
    parseResponseFunction = { NewsItem(it) },
    onSuccess = { onSuccess(it as NewsItem) },
    onFailure = { _, _ -> onFailure() },
)
