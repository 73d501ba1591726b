/*
 * Drives a news detail screen. It holds the current NewsItem, either passed in or fetched by id,
 * and pushes its fields into a lazily built NewsDetailView. It also wires the view's callbacks to
 * navigation, liking, refresh and delete. onStart sets those callbacks, adds onItemUpdated to the
 * shared ListenerRegistry under NewsItem, then binds or fetches. onStop removes that listener and
 * cancels the three request fields. A refreshed item reaches the view indirectly: the refresh
 * stores it and broadcasts it to all NewsItem listeners, and this controller's own listener
 * rebinds it.
 */
package news

import app.banner.BaseRequest
import app.banner.LikeCommentRequest
import app.comment.CommentsScreen
import app.core.DialogState
import app.core.EventBus
import app.core.ListenerRegistry
import likes.LikesListViewModel
import app.resources.Strings
import app.util.android.resolveString
import app.youtube.YoutubeScreen
import news2.DeletedNewsItemHolder
import news2.NewsItemRequest
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.textpage.TextPageScreenView

/**
 * itemId is what a refresh fetches; item stays null until the secondary constructor or a refresh
 * supplies it, and every action that needs it returns early or does nothing while it is null.
 */
class NewsDetailController(private val itemId: String) : ActivityAwareScreen() {

    private var item: NewsItem? = null

    /**
     * Starting with a full item lets onStart bind at once instead of fetching.
     */
    constructor(item: NewsItem) : this(item.id) {
        this.item = item
    }

    /**
     * Each request is kept so onStop can cancel it; refreshTask and alertTask also cancel their
     * predecessor before a new request replaces it.
     */
    private var refreshTask: NewsItemRefresh? = null
    private var alertTask: NewsItemRequest? = null
    private var likeTask: BaseRequest? = null

    private fun changeLikeStatus(onSuccess: () -> Unit) {
        val item = item ?: return
        likeTask = LikeCommentRequest(item, onSuccess = onSuccess, onFailure = onSuccess)
    }

    /**
     * Built on first access, so activity must be available by then; createView and every binder
     * share this one instance.
     */
    private val view by lazy {
        NewsDetailView(activity, this)
    }

    override fun createView(): TextPageScreenView
        = view

    /**
     * Sends a NewsItemRequest for the current item under a loading overlay. On success it
     * announces the item through EventBus as a DeletedNewsItemHolder and leaves the screen. On
     * failure it shows an error dialog whose retry button calls this method again. The delete
     * dialog's confirm button also leads here.
     */
    private fun retryLike() {
        val item = item ?: return

        view.isLoadingInOverlay = true
        alertTask?.cancel()
        alertTask = NewsItemRequest(
            item,
            {
                view.isLoadingInOverlay = false
                EventBus.emit(DeletedNewsItemHolder(item))
                navigator?.goBack()
            },
            {
                view.isLoadingInOverlay = false
                view.alertHandler = DialogState().apply {
                    title = activity.resolveString(Strings.errorTitle)
                    text = activity.resolveString(Strings.errorMessage)
                    setConfirmButton(activity.resolveString(Strings.retry)) {
                        retryLike()
                    }
                    setCancelButton(activity.resolveString(Strings.cancel))
                }
            }
        )
    }

    private fun onItemUpdated(items: List<NewsItem>) {
        // Runs for every list broadcast under NewsItem; only an entry whose id equals the current
        // item's id replaces it and triggers a rebind, so lists without it change nothing.
        items.firstOrNull { it.id == item?.id }?.let {
            item = it
            bindItem()
        }
    }

    private fun openComments(withComments: Boolean) {
        item?.let { item ->
            navigator?.push(CommentsScreen(item, withComments))
        }
    }

    private fun openLikes() {
        item?.let { item ->
            navigator?.push(LikesListViewModel(item))
        }
    }

    /**
     * Asks for confirmation in a destructive-styled dialog; only confirming sends the request in
     * retryLike.
     */
    private fun onDeleteClicked() {
        view.alertHandler = DialogState().apply {
            title = activity.resolveString(Strings.deleteTitle)
            text = activity.resolveString(Strings.deleteMessage)
            setConfirmButton(activity.resolveString(Strings.delete)) {
                retryLike()
            }
            markDestructive()
            setCancelButton(activity.resolveString(Strings.cancel)) {
                onDismiss()
            }
        }
    }

    /**
     * Copies the current item into the view; imageUrls takes only Image-type media, so other media
     * types never reach the image list.
     */
    private fun bindItem() {
        val item = item ?: return
        view.imageUrls = item.getImages().map { it.url }
        view.youtubeUrl = item.youtubeCode
        view.title = item.title
        view.subtitle = item.displayDate
        view.showTitleHeaderLine = true
        view.likeCount = item.likeCount
        view.isLiked = item.liked
        view.commentCount = item.commentCount
        view.htmlString = item.text
    }

    private fun getNewsItem() {
        refreshTask?.cancel()
        view.isRefreshing = true
        // On success the item is stored and then broadcast. Because onStart registered
        // onItemUpdated before any fetch, and the stored id now matches, that broadcast is what
        // rebinds this view.
        refreshTask = NewsItemRefresh(
            itemId,
            { item ->
                view.isRefreshing = false
                this.item = item
                // Notify every registered news item listener of the refreshed item
                ListenerRegistry.listeners[NewsItem::class]?.forEach { it(listOf(item)) }
            },
            {
                view.isRefreshing = false
                // On failure the refresh indicator stops and a dialog offers a retry that reruns
                // this method.
                view.alertHandler = DialogState().apply {
                    title = activity.resolveString(Strings.errorTitle)
                    text = activity.resolveString(Strings.errorMessage)
                    setConfirmButton(activity.resolveString(Strings.retry)) {
                        getNewsItem()
                    }
                    setCancelButton(activity.resolveString(Strings.cancel))
                }
            }
        )
    }

    override fun onStart() {
        super.onStart()

        view.onBackButtonClicked = {
            navigator?.goBack()
        }
        view.onRefreshPulled = {
            getNewsItem()
        }
        view.onYoutubePlayClicked = {
            item?.youtubeCode?.let {
                navigator?.rootNavigator?.push(YoutubeScreen(it))
            }
        }
        view.onLikePressed = {
            changeLikeStatus(it)
        }
        view.onLikesPressed = {
            openLikes()
        }
        view.onCommentsPressed = {
            openComments(it)
        }
        view.onDeleteButtonClicked = {
            onDeleteClicked()
        }

        // Registering before the first fetch lets the refresh broadcast reach this controller; a
        // missing list is created and stored back in the registry.
        val listeners = ListenerRegistry.listeners
        val updateListeners = listeners[NewsItem::class] ?: ArrayList()
        updateListeners.add(::onItemUpdated as (List<Any>) -> Unit)
        listeners[NewsItem::class] = updateListeners

        // With an item from the constructor the view is bound immediately; otherwise it is fetched
        // by itemId.
        if (item == null) {
            getNewsItem()
        } else {
            bindItem()
        }
    }

    override fun onStop() {
        super.onStop()
        val listeners = ListenerRegistry.listeners
        val updateListeners = listeners[NewsItem::class] ?: ArrayList()
        // Mirrors the registration made in onStart.
        updateListeners.remove(::onItemUpdated as (List<Any>) -> Unit)
        listeners[NewsItem::class] = updateListeners
        // Each pending request is cancelled only if it was ever started.
        refreshTask?.cancel()
        likeTask?.cancel()
        alertTask?.cancel()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing alertHandler on detach drops any open dialog, whose buttons call back into this
        // controller.
        view.alertHandler = null
    }
}
