package app.comment

import app.core.LikeCommentItem

/**
 * [LikeCommentItem] implementation for comments.
 *
 * @param id ID of the parent object
 * @param apiPath API path of the parent object type
 */
class CommentEndpoints(private val id: String, private val apiPath: String) : LikeCommentItem {
    fun isPaged(): Boolean = false
    override val liked: Boolean = false
    /**
     * For example, apiPath "posts" and id "42" give "posts/42/comments".
     */
    override val commentsUrl: String get() = "$apiPath/$id/comments"
    override val likesUrl: String get() = "$apiPath/$id/likes"
}
