/*
 * A tab's title with its unread count, which defaults to zero.
 */
package app.compose

data class TopTabBarItem(
    val title: String,
    val unreadCount: Int = 0
)
