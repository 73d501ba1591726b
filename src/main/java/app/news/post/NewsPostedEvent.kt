package app.news.post

/**
 * Emitted on the EventBus after a news item was posted, so the news list reloads.
 */
class NewsPostedEvent
