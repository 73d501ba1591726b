package app.comment

import app.core.Endpoints

/**
 * [Endpoints] implementation for comments.
 *
 * @param id ID of the parent object
 * @param apiPath API path of the parent object type
 */
class CommentEndpoints(private val id: String, private val apiPath: String) : Endpoints {
    override fun isPaged(): Boolean = false
    /**
     * For example, apiPath "posts" and id "42" give "posts/42/comments".
     */
    override fun commentsPath(): String = "$apiPath/$id/comments"
    override fun likesPath(): String = "$apiPath/$id/likes"
}
