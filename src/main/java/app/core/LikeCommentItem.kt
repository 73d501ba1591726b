package app.core

/** An item that can be liked and commented on (news, bulletin), and where its likes and comments live. */
interface LikeCommentItem {
    val liked: Boolean
    val commentsUrl: String
    val likesUrl: String
}
