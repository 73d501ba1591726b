package newsupdates

import news.NewsItem

/** Event: a news item was added or changed; the dashboard reloads its news on it. */
class NewsItemHolder(val newsItem: NewsItem)
