/*
 * Applies comment and like count changes to NewsItem and Bulletin objects and republishes each
 * changed item through ListenerRegistry. Each call changes the passed instance directly, so every
 * holder of that same object sees the new counts.
 */
package app.core

import bulletin2.Bulletin
import news.NewsItem

/**
 * Updates the shared item in place and notifies only listeners registered for its class, with a
 * one-item list. Other LikeCommentItem types are ignored.
 */
object ItemCountTracker {

    fun increment(item: LikeCommentItem) {
        when (item) {
            is NewsItem -> {
                item.commentCount++
                ListenerRegistry.listeners[NewsItem::class]?.forEach { listener -> listener(listOf(item)) }
            }
            is Bulletin -> {
                item.commentCount++
                ListenerRegistry.listeners[Bulletin::class]?.forEach { listener -> listener(listOf(item)) }
            }
        }
    }

    fun decrement(item: LikeCommentItem) {
        when (item) {
            is NewsItem -> {
                // No lower bound is enforced, so decrementing a count of 0 gives -1.
                item.commentCount--
                ListenerRegistry.listeners[NewsItem::class]?.forEach { listener -> listener(listOf(item)) }
            }
            is Bulletin -> {
                item.commentCount--
                ListenerRegistry.listeners[Bulletin::class]?.forEach { listener -> listener(listOf(item)) }
            }
        }
    }

    fun toggle(item: LikeCommentItem) {
        when (item) {
            is NewsItem -> {
                // The count is adjusted from the old liked flag before flipping it: liked=false
                // with likeCount=4 becomes liked=true with likeCount=5, and toggling again gives
                // false and 4.
                item.likeCount += if (!item.liked) 1 else -1
                item.liked = !item.liked
                // If no listeners are registered for the class, the lookup yields null and the
                // change is made without any notification.
                ListenerRegistry.listeners[NewsItem::class]?.forEach { listener -> listener(listOf(item)) }
            }
            is Bulletin -> {
                item.likeCount += if (!item.liked) 1 else -1
                item.liked = !item.liked
                ListenerRegistry.listeners[Bulletin::class]?.forEach { listener -> listener(listOf(item)) }
            }
        }
    }
}
