package news

import app.banner.BaseRequest
import app.banner.LikeCommentRequest
import app.comment.CommentsScreen
import app.core.DialogState
import app.core.EventBus
import app.core.ListenerRegistry
import likes.LikesListViewModel
import app.resources.Strings
import app.util.android.resolve
import app.youtube.YoutubeScreen
import news2.ItemEvent
import news2.NewsItemRequest
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.textpage.TextPageScreenView

class NewsDetailController(private val itemId: String) : ActivityAwareScreen() {

    private var item: NewsItem? = null

    /**
     * With a ready item, onStart binds it directly instead of fetching by id.
     */
    constructor(item: NewsItem) : this(item.id) {
        this.item = item
    }

    private var refreshTask: NewsItemRefresh? = null
    private var alertTask: NewsItemRequest? = null
    private var likeTask: BaseRequest? = null

    private fun changeLikeStatus(onSuccess: () -> Unit) {
        val item = item ?: return
        // The caller's callback runs on failure as well as on success.
        likeTask = LikeCommentRequest(item, onSuccess = onSuccess, onError = onSuccess)
    }

    /**
     * Created on first access, because it needs the activity.
     */
    private val view by lazy {
        NewsDetailView(activity, this)
    }

    override val screenView: TextPageScreenView
        get() = view

    private fun retryLike() {
        val item = item ?: return

        view.loadingInOverlay = true
        // Any earlier request is cancelled first, so only one is in flight.
        alertTask?.cancel()
        alertTask = NewsItemRequest(
            item,
            {
                view.loadingInOverlay = false
                // On success, other screens are told about the item before this screen closes.
                EventBus.emit(ItemEvent(item))
                navigator?.goBack()
            },
            {
                view.loadingInOverlay = false
                view.alertHandler = DialogState().apply {
                    title = activity.resolve(Strings.errorTitle)
                    text = activity.resolve(Strings.errorMessage)
                    // Retry re-runs the whole request, including the overlay.
                    setConfirmButton(activity.resolve(Strings.retry)) {
                        retryLike()
                    }
                    setCancelButton(activity.resolve(Strings.cancel))
                }
            }
        )
    }

    private fun onItemUpdated(items: List<NewsItem>) {
        // Lists without this item's id are ignored. Nothing matches while item is still null.
        items.firstOrNull { it.id == item?.id }?.let {
            item = it
            bindItem()
        }
    }

    private fun openComments(withComments: Boolean) {
        item?.let { item ->
            navigator?.open(CommentsScreen(item, withComments))
        }
    }

    private fun openLikes() {
        item?.let { item ->
            navigator?.open(LikesListViewModel(item))
        }
    }

    private fun onDeleteClicked() {
        view.alertHandler = DialogState().apply {
            title = activity.resolve(Strings.deleteTitle)
            text = activity.resolve(Strings.deleteMessage)
            setConfirmButton(activity.resolve(Strings.delete)) {
                retryLike()
            }
            markDestructive()
            setDismissButton(activity.resolve(Strings.cancel)) {
                onDismiss()
            }
        }
    }

    private fun bindItem() {
        val item = item ?: return
        view.imageUrls = item.getImages().map { it.url }
        view.youtubeUrl = item.youtubeCode
        view.title = item.title
        view.subtitle = item.displayDate
        view.showTitleHeaderLine = true
        view.likeCount = item.likeCount
        view.liked = item.liked
        view.commentCount = item.commentCount
        view.htmlText = item.text
    }

    private fun getNewsItem() {
        // Cancels a pending refresh so a stale result cannot overwrite a newer one.
        refreshTask?.cancel()
        view.refreshing = true
        refreshTask = NewsItemRefresh(
            itemId,
            { item ->
                view.refreshing = false
                // Set before notifying, so this controller's own onItemUpdated finds the matching
                // id and rebinds the view.
                this.item = item
                // Notify every registered news item listener of the refreshed item
                ListenerRegistry.listeners[NewsItem::class]?.forEach { it(listOf(item)) }
            },
            {
                view.refreshing = false
                view.alertHandler = DialogState().apply {
                    title = activity.resolve(Strings.errorTitle)
                    text = activity.resolve(Strings.errorMessage)
                    setConfirmButton(activity.resolve(Strings.retry)) {
                        getNewsItem()
                    }
                    setCancelButton(activity.resolve(Strings.cancel))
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
                navigator?.rootNavigator?.open(YoutubeScreen(it))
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

        val listeners = ListenerRegistry.listeners
        val updateListeners = listeners[NewsItem::class] ?: ArrayList()
        // Paired with the removal in onStop, so each start adds exactly one listener.
        updateListeners.add(::onItemUpdated as (List<Any>) -> Unit)
        listeners[NewsItem::class] = updateListeners

        // Fetches only when no item is known yet. Otherwise the held copy is shown.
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
        // Removal relies on bound references to the same function and receiver comparing equal.
        updateListeners.remove(::onItemUpdated)
        listeners[NewsItem::class] = updateListeners
        // All pending requests stop with the screen, so no callback touches the view after onStop.
        refreshTask?.cancel()
        likeTask?.cancel()
        alertTask?.cancel()
    }

    override fun onDetach() {
        super.onDetach()
        // Drops any dialog still held once the screen is detached.
        view.alertHandler = null
    }
}
