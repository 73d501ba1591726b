/*
 * Wraps a single NewsItem that has been deleted so it can be passed along as one value.
 */
package news2

import news.NewsItem

class DeletedNewsItemHolder(
    val deletedNewsItem: NewsItem
)
