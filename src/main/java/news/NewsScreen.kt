/*
 * Runs a paginated news feed that loads twenty items per page into a lazily built NewsScreenView
 * and turns the view's like, comment, image, video and post callbacks into pushed screens.
 * onAttach wires those callbacks, registers onNewsItemsUpdated in the shared ListenerRegistry
 * under NewsItem, and starts two EventBus collectors. onPause removes that listener and cancels
 * any pending like request. Each loaded page goes to every registered NewsItem listener, so each
 * listening screen swaps in fresh copies of items it already shows.
 */
package news

import androidx.lifecycle.lifecycleScope
import app.core.AppConfig
import app.core.AppPart
import app.core.EventBus
import app.core.ListenerRegistry
import app.comment.CommentsScreen
import news2.DeletedNewsItemHolder
import app.imagezoom.ImageViewerScreen
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import likes.LikesListViewModel
import tabbar.TabItemScreen
import nl.fentevex.base.screens.base.PaginatedListScreen
import app.news.post.NewsPostedEvent
import app.news.post.PostNewsFragment
import app.banner.BaseRequest
import app.banner.LikeCommentRequest
import app.banner.PagedListRequest
import app.resources.Strings
import app.session.UserSession
import app.util.android.resolveString
import app.util.openSearchScreen
import app.util.openNotificationsScreen
import app.util.openPushItemCreateScreen
import app.youtube.YoutubeScreen

class NewsScreen : PaginatedListScreen() {
    private var itemsLoader: BaseRequest? = null
    private var postedEventsJob: Job? = null
    private var deletedEventsJob: Job? = null

    private fun changeLikeStatus(
        item: NewsItem, callback: () -> Unit
    ) {
        // Only the latest like request is kept, so onPause can cancel it; the same callback runs
        // on success and on failure.
        itemsLoader = LikeCommentRequest(item, onSuccess = callback, onFailure = callback)
    }

    private fun onNewsItemsUpdated(newItems: List<NewsItem>) {
        // Each shown item is replaced by the first incoming item with the same id that is a
        // different object. For example, shown ids [1, 2] and incoming [2'] give [1, 2'], while an
        // identical instance is kept. The cast assumes every row is a NewsItem.
        val merged = listView.items.map { current ->
            newItems.firstOrNull { newItem ->
                newItem.id == (current as NewsItem).id && newItem !== current
            } ?: current
        }
        // Clearing and refilling changes the contents without replacing the list object the view
        // holds.
        listView.items.clear()
        listView.items.addAll(merged)
    }

    private fun openLikes(item: NewsItem) {
        navigator?.push(LikesListViewModel(item))
    }

    private fun openMessages(
        item: NewsItem,
        messages: Boolean
    ) {
        navigator?.push(CommentsScreen(item, messages))
    }

    private fun showImageScreen(item: NewsItem, url: String) {
        val images = item.getImages().map(MediaItem::url)
        navigator?.push(ImageViewerScreen(images, url))
    }

    private fun showPostNewsScreen() {
        navigator?.push(PostNewsFragment())
    }

    private fun showYoutubeScreen(url: String?) {
        // A null url does nothing; the video screen goes on the root navigator rather than this
        // tab's.
        url ?: return
        navigator?.rootNavigator?.push(YoutubeScreen(url))
    }

    override fun reload(reload: Boolean) {
        super.reload(reload)
        val pager = PagedListRequest(
            pageSize = 20,
            pageNumber = getPage(),
            requestUrlPath = "news",
            parseItemFunction = { NewsItem(it) },
            onSuccess = { _, items ->
                onItemsLoaded(reload, items as List<Any>)
                if (items.isNotEmpty()) {
                    // Empty pages are not broadcast; non-empty ones reach every NewsItem listener,
                    // this screen's own included.
                    ListenerRegistry.listeners[NewsItem::class]?.onEach { it.invoke(items) }
                }
                if (reload) listView.scrollToIndex = 0
            },
            onFailure = { _, _ ->
                showErrorAlert(reload)
            }
        )
        setPager(pager)
    }

    override fun onItemClicked(item: Any?) {
        item as NewsItem
        navigator?.push(NewsDetailController(item))
    }

    override fun onPause() {
        val entries = ListenerRegistry.listeners[NewsItem::class] ?: ArrayList()
        (entries as MutableCollection<Any>).remove(this::onNewsItemsUpdated)
        ListenerRegistry.listeners[NewsItem::class] = entries
        itemsLoader?.cancel()
    }

    override fun onAttach() {
        super.onAttach()
        // The back button shows only off the root; search shows only at the root of a tab.
        listView.showBackButton = navigator?.isRoot() == false
        listView.showSearchAction = navigator?.isRoot() == true && navigator is TabItemScreen
        listView.showFloatingActionButton = UserSession.user?.permissions?.isFloatingActionEnabled() == true && AppPart.current != AppPart.LUSTRUM
        listView.onSearchActionClicked = { openSearchScreen() }
        listView.onManagerActionClicked = { openPushItemCreateScreen() }
        listView.onNotificationsActionClicked = { openNotificationsScreen() }
        // A title from the part settings takes precedence over the string resource.
        listView.title = AppConfig.partSettings.getString { newsPageTitle } ?: resolveString(context, Strings.news_title)
        listView.onLikePressed = this::changeLikeStatus
        listView.onLikesPressed = this::openLikes
        listView.onCommentsPressed = this::openMessages
        listView.onShowImageScreen = this::showImageScreen
        listView.onShowYoutubeScreen = this::showYoutubeScreen
        listView.onShowPostNewsScreen = this::showPostNewsScreen
        val entries = ListenerRegistry.listeners[NewsItem::class] ?: ArrayList()
        // Paired with the removal in onPause.
        entries.add(this::onNewsItemsUpdated as (List<Any>) -> Unit)
        ListenerRegistry.listeners[NewsItem::class] = entries
        // Cancelling the old job first means a repeated onAttach never leaves two collectors for
        // the same event.
        postedEventsJob?.cancel()
        postedEventsJob = lifecycleScope.launch {
            EventBus.eventFlow.filterIsInstance<NewsPostedEvent>().collectLatest {
                currentCoroutineContext().ensureActive()
                // A visible list reloads at once; otherwise the reload is deferred through
                // setReloadPending.
                if (listView.isAttachedToWindow) {
                    reload(true)
                } else {
                    setReloadPending(true)
                }
            }
        }
        deletedEventsJob?.cancel()
        deletedEventsJob = lifecycleScope.launch {
            EventBus.eventFlow.filterIsInstance<DeletedNewsItemHolder>().collectLatest { holder ->
                currentCoroutineContext().ensureActive()
                // Drops every row whose id matches the deleted item.
                listView.items.removeIf { (it as NewsItem).id == holder.deletedNewsItem.id }
            }
        }
    }

    /**
     * Built on first access and bound to this screen.
     */
    override val listView by lazy { NewsScreenView(context, this) }
}
