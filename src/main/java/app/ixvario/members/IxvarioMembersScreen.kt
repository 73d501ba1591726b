/*
 * Loads members page by page from the "userSummaries" path, parses each entry into a Member and
 * passes each page to the paginated base, which renders it through the lazily built view. Tapping
 * a row pushes that member's profile screen. On attach, the screen gives the view its title and
 * points its search button at the app-wide search.
 */
package app.ixvario.members

import app.banner.PagedListRequest
import app.content.Member
import app.member.info.UserProfileScreen
import app.util.openSearchScreen
import nl.fentevex.base.screens.base.PaginatedListScreen

/**
 * Paginated list of members, sorted by last name.
 */
class IxvarioMembersScreen(private val title: String) : PaginatedListScreen() {
    /**
     * Built on the first read of listView, by onAttach or by the base class, and reused after
     * that.
     */
    private val viewLazy = lazy { IxvarioMembersScreenView(context, this) }

    override fun reload(force: Boolean) {
        super.reload(force)

        // A flat list with the key "sort" followed by its value "lastname".
        val parameters = listOf("sort", "lastname")
        // The force flag goes to both callbacks, so success and failure handling know whether this
        // was a forced reload.
        setPager(PagedListRequest(
            pageNumber = getPage(),
            requestUrlPath = "userSummaries",
            params = parameters,
            parseItemFunction = { Member(it) },
            onSuccess = { _, items -> onItemsLoaded(force, items as List<Any?>) },
            onFailure = { _, _ -> showErrorAlert(force) }
        ))
    }

    override fun onItemClicked(item: Any?) {
        // The cast holds because parseItemFunction builds every item as a Member, and any other
        // value would throw ClassCastException.
        onItemSelected(item as Member)
    }

    override val listView
        get() = viewLazy.value

    protected fun onItemSelected(item: Member) {
        navigator?.push(UserProfileScreen(item))
    }

    override fun onAttach() {
        super.onAttach()
        // The search button opens the app-wide search rather than searching members.
        listView.onSearchActionClicked = {
            openSearchScreen()
        }
        // This runs on every attach, so the view shows the title given to the constructor.
        listView.title = title
    }
}
