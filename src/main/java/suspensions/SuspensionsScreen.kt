package suspensions

import app.core.AppConfig
import detail.SuspensionDetail
import model.Suspension
import nl.fentevex.base.screens.base.PaginatedListScreen
import app.banner.PagedListRequest
import res.Strings
import app.util.android.StringResolver

class SuspensionsScreen : PaginatedListScreen() {

    /**
     * Created on first access; every later call to getListView returns this same view.
     */
    private val listView by lazy {
        SuspensionsListScreenView(context, this)
    }

    override fun getListView(): SuspensionsListScreenView {
        return listView
    }

    override fun reload(animated: Boolean) {
        super.reload(animated)
        // Set after super.reload so the request reads the page value that call leaves. On success,
        // an animated reload also scrolls back to the first item.
        setPager(
            PagedListRequest(
                page = page,
                requestBaseUrl = "suspensions",
                parseItemFunction = { Suspension(it) },
                onSuccess = { _, items ->
                    showItems(animated, items)
                    if (animated) getListView().setScrollToIndex(0)
                },
                onFailure = { _, _ ->
                    setLoading(animated)
                }
            )
        )
    }

    override fun onAttach() {
        super.onAttach()
        getListView().run {
            // Configured title, falling back to the bundled string resource
            title = AppConfig.config.getString { suspensionsPageTitle }
                ?: StringResolver.getString(this@SuspensionsScreen.context, Strings.suspensionsTitle)
            // With no navigator, item clicks and the back button do nothing.
            onSuspensionItemClicked = {
                navigator?.navigate(SuspensionDetail(it))
            }
            onBackButtonClicked = { navigator?.goBack() }
        }
    }
}
