/*
 * Shows one bulletin item in a detail view and runs its load, like and delete requests. The item
 * comes either from the secondary constructor or from a fetch by id. onAttach wires the view
 * callbacks, registers onItemUpdated in the shared ListenerRegistry under Bulletin, and then
 * either binds the item or fetches it. A successful fetch is handed to the Bulletin listeners, and
 * bindItem copies the item's fields into the view when onItemUpdated finds a matching id. Failures
 * show retry dialogs through view.alertHandler, and onDestroy unregisters the listener and cancels
 * the three pending requests.
 */
package bulletin2

import app.banner.BaseRequest
import app.banner.LikeCommentRequest
import app.comment.CommentsScreen
import app.core.DialogState
import app.core.EventBus
import app.core.ListenerRegistry
import app.ixvario.edit2.BulletinItemViewHolder
import app.member.info.UserProfileScreen
import app.resources.Strings
import app.util.android.resolveString
import app.content.Member
import likes.LikesListViewModel
import nl.fentevex.base.screens.base.ActivityAwareScreen

/**
 * Screen that fetches, shows, likes and deletes a single bulletin item.
 */
class BulletinItemDetailScreen(private val itemId: String) : ActivityAwareScreen() {

  /**
   * Built on first access with this screen as its lifecycle owner, so createView and every
   * callback below share one view instance.
   */
  private val view by lazy { BulletinItemDetailView(context, this) }
  private var item: Bulletin? = null
  /**
   * The pending requests are kept in fields so a new fetch can cancel the previous one and
   * onDestroy can cancel whatever is still running.
   */
  private var likeJob: BaseRequest? = null
  private var loadJob: BulletinFetchTask? = null
  private var deleteJob: BulletinItemRequest? = null

  override fun createView(): BulletinItemDetailView = view

  /**
   * Starting from a known item means onAttach binds it at once instead of fetching by id.
   */
  constructor(item: Bulletin) : this(item.bulletinId) {
    this.item = item
  }

  private fun getBulletinItem() {
    // Drops the earlier fetch before starting another, so only one load job is tracked at a time.
    loadJob?.cancel()
    view.isRefreshing = true
    // The loaded item is not bound here; it reaches the view when the screen's own onItemUpdated,
    // registered in onAttach, receives it from the registry.
    loadJob = BulletinFetchTask(
      itemId = itemId,
      onSuccess = { loaded ->
        view.isRefreshing = false
        item = loaded
        // Tell every registered bulletin listener about the freshly loaded item.
        val items = arrayOf(loaded)
        ListenerRegistry.listeners[Bulletin::class]?.forEach { listener -> listener(items.toList()) }
      },
      onFailure = {
        view.isRefreshing = false
        view.alertHandler = DialogState().apply {
          title = resolveString(context, Strings.errorTitle)
          text = resolveString(context, Strings.errorMessage)
          // Retry calls this method again, which turns the refresh indicator back on and starts a
          // new fetch.
          setConfirmButton(resolveString(context, Strings.retry)) { getBulletinItem() }
          setCancelButton(resolveString(context, Strings.cancel))
        }
      }
    )
  }

  /**
   * onResponse runs on success and on failure alike, so the caller hears back either way; nothing
   * is sent while no item is loaded.
   */
  private fun changeLikeStatus(onResponse: () -> Unit) {
    val itemToLike = item ?: return
    likeJob = LikeCommentRequest(itemToLike, onSuccess = onResponse, onFailure = onResponse)
  }

  private fun onAuthorClicked(author: Member) {
    navigator?.push(UserProfileScreen(author))
  }

  /**
   * Keeps the shown item in sync with updates posted for bulletin items.
   */
  private fun onItemUpdated(projects: List<Bulletin>) {
    // Updates for other items are ignored; only an entry with the shown item's id replaces it and
    // rebinds the view.
    val updated = projects.find { it.bulletinId == item?.bulletinId } ?: return
    item = updated
    bindItem()
  }

  private fun openComments(openKeyboard: Boolean) {
    val itemToShare = item ?: return
    navigator?.push(CommentsScreen(itemToShare, openKeyboard))
  }

  private fun openLikes() {
    val itemToShare = item ?: return
    navigator?.push(LikesListViewModel(itemToShare))
  }

  /**
   * On failure, Retry re-enters this method with the same item; on success an event carrying the
   * deleted item is posted and the screen closes.
   */
  fun deleteBulletinItemOptions(bulletinItem: Bulletin) {
    deleteJob = BulletinItemRequest(
      bulletinItem,
      onSuccess = {
        EventBus.emit(BulletinItemViewHolder(bulletinItem))
        navigator?.goBack()
      },
      onFailure = {
        view.alertHandler = DialogState().apply {
          title = resolveString(context, Strings.errorTitle)
          text = resolveString(context, Strings.errorMessage)
          setConfirmButton(resolveString(context, Strings.retry)) { deleteBulletinItemOptions(bulletinItem) }
          setCancelButton(resolveString(context, Strings.cancel))
        }
      }
    )
  }

  private fun bindItem() {
    val item = this.item ?: return
    view.item = item
    view.title = item.title
    view.likeCount = item.likeCount
    view.isLiked = item.liked
    view.commentCount = item.commentCount
    view.plainText = item.description
    view.imageUrls = item.images.map { it.url }
    // The delete and author callbacks are only wired once an item has been bound.
    view.onDeleteClicked = ::onDeleteBulletinItemClicked
    view.onAuthorClicked = ::onAuthorClicked
  }

  override fun onAttach() {
    super.onAttach()
    view.apply {
      onBackButtonClicked = { navigator?.goBack() }
      onRefreshPulled = ::getBulletinItem
      onHeaderClicked = { BulletinRouter.navigate(it, navigator) }
      onLikePressed = ::changeLikeStatus
      onLikesPressed = ::openLikes
      onCommentsPressed = ::openComments
    }
    // Listen for bulletin item updates posted elsewhere.
    val registry = ListenerRegistry.listeners
    val listeners = ListenerRegistry.listeners[Bulletin::class] ?: mutableListOf()
    val listener = ::onItemUpdated as (List<Any>) -> Unit
    // Skips adding when an equal reference is already listed, so attaching again does not register
    // a second copy.
    if (listener !in listeners) listeners.add(listener)
    // Writing the list back covers the case where no list existed yet for Bulletin.
    registry[Bulletin::class] = listeners
    // Use the item passed in if there is one, otherwise fetch it.
    if (item == null) getBulletinItem() else bindItem()
  }

  override fun onDetach() {
    super.onDetach()
    // Drops any dialog that was set while the screen was attached.
    view.alertHandler = null
  }

  override fun onDestroy() {
    super.onDestroy()
    val registry = ListenerRegistry.listeners
    val listeners = ListenerRegistry.listeners[Bulletin::class] ?: mutableListOf()
    // Removal matches the bound reference added in onAttach by equality, since both refer to the
    // same function on this screen.
    listeners.remove(::onItemUpdated as (List<Any>) -> Unit)
    registry[Bulletin::class] = listeners
    loadJob?.cancel()
    deleteJob?.cancel()
    likeJob?.cancel()
  }

  fun onDeleteBulletinItemClicked() {
    // Asks for confirmation first; confirming deletes the item as it was when the dialog opened.
    val deleteTarget = item ?: return
    view.alertHandler = DialogState().apply {
      title = resolveString(context, Strings.deleteTitle)
      text = context.resources.getString(Strings.deleteMessage)
      setConfirmButton(resolveString(context, Strings.confirm)) { deleteBulletinItemOptions(deleteTarget) }
      setCancelButton(resolveString(context, Strings.cancel))
    }
  }
}
