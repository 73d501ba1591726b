package bulletin

import app.banner.PagedListRequest
import app.core.AppContext
import bulletin2.Bulletin
import bulletin2.BulletinScreenBase

/**
 * The bulletin items of one owner (an ixvario group or house): GET
 * bulletin?filter[owner]={ownerId}&sort=-date, paged. The first page loads when the page is first
 * shown; pull-to-refresh loads it again and the end of the list loads the next page.
 */
class BulletinListViewModel(private val ownerId: String) : BulletinScreenBase() {

    init {
        setOnRefresh { load(false) }
        setOnLoadMore { load(true) }
    }

    /**
     * Called with true while this page is the one shown; the first time it is, the first page
     * loads.
     */
    fun onPageShown(isShown: Boolean) {
        isCurrentPage = isShown
        if (isShown && currentRequest() == null) load(false)
    }

    private fun load(nextPage: Boolean) {
        currentRequest()?.cancel()
        beginLoading(!nextPage)
        startRequest(PagedListRequest(
            pageNumber = pageNumber(!nextPage),
            requestUrlPath = screenType,
            params = listOf("filter[owner]", ownerId, "sort", "-date"),
            parseItemFunction = { Bulletin(it) },
            onSuccess = { total, items ->
                onPageLoaded(!nextPage, total as Int, items as List<Bulletin>)
            },
            onFailure = { _, _ ->
                handleLoadError(!nextPage, AppContext.context) { load(nextPage) }
            }
        ))
    }
}
