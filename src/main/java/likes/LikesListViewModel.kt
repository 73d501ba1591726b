/*
 * Paginated screen listing the users who liked an item. Each reload requests the item's likes URL
 * in pages of 20 and parses each entry into a LikeItem. Results go to onItemsLoaded, and failures
 * go to showErrorAlert. Tapping a row pushes that liker's profile onto the navigator.
 */
package likes

import app.core.LikeCommentItem
import app.banner.PagedListRequest
import app.member.info.UserProfileScreen
import app.resources.Strings
import app.util.android.StringResolver
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.base.screens.base.PaginatedListScreen

class LikesListViewModel(
    private val likeCommentItem: LikeCommentItem,
) : PaginatedListScreen() {

    /**
     * Built on the first read of listView, so the view is not created while the screen itself is
     * being constructed.
     */
    private val likesScreen: LikesScreenView by lazy { LikesScreenView(context, this) }

    init {
        // hide the view by default
        setVisibility2(ActivityAwareScreen.VisibilityState.GONE)
    }

    override fun reload(isReload: Boolean) {
        super.reload(isReload)

        val id: String = likeCommentItem.likesUrl

        setPager(PagedListRequest(pageSize = 20, parseItemFunction = { LikeItem(it) }, pageNumber = getPage(), requestUrlPath = id,
            onSuccess = { _, items -> onItemsLoaded(isReload, items as List<*>) },
            onFailure = { _, _ -> showErrorAlert(isReload) }
        ))
    }

    override fun onItemClicked(any: Any?) {
        // This cast is unchecked, so anything other than a LikeItem throws ClassCastException.
        val item = any as LikeItem
        openUserProfile(item)
    }

    protected fun openUserProfile(item: LikeItem) {
        navigator?.push(UserProfileScreen(item.user.id))
    }

    override fun onAttach() {
        super.onAttach()

        listView.title = StringResolver.getString(context, Strings.likesTitle)

    }

    override val listView: LikesScreenView
        get() = likesScreen

}
