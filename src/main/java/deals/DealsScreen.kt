/*
 * Displays promo sections fetched from the "deals" path in a lazily built list view. Resuming or
 * showing the screen reloads when the last successful fetch is over 30 minutes old, and the view
 * can also ask for a reload. A successful fetch merges the sections into the view's models by id,
 * then hands the section list to listeners registered under PromoSection. A failure shows a dialog
 * whose confirm button retries.
 */
package deals

import android.view.View
import app.banner.PagedListRequest
import app.core.DialogState
import app.core.ListenerRegistry
import app.util.android.StringResolver
import app.util.openNotificationsScreen
import content.featured.PromoSection
import app.resources.Strings
import nl.fentevex.base.screens.base.ActivityAwareScreen

class DealsScreen: ActivityAwareScreen() {

    private var fetcher: PagedListRequest? = null
    /**
     * Zero until the first successful fetch, so the first resume or show always loads. Only
     * success updates it, so after a failure the next resume or show retries.
     */
    private var lastFetchTime: Long = 0

    private val lazyScreen by lazy { DealsListScreenView(getActivity(), this) }

    override fun createView(): View = getScreen()

    override fun onResume() {
        super.onResume()
        refreshIfStale()
    }

    override fun onShow() {
        super.onShow()
        refreshIfStale()
    }

    override fun onCreate() {
        super.onCreate()
        getScreen().run {
            onBackButtonClicked = {
                getNavigator()?.goBack()
            }
            onNotificationsActionClicked = {
                openNotificationsScreen()
            }
            onRequestDataUpdate = {
                loadDealsData()
            }

            // A null navigator yields null, which is not false, so the back button stays hidden
            // then.
            if (getNavigator()?.isRoot() == false) {
                showBackButton = true
            }
        }
    }

    private fun refreshIfStale() {
        // Reload when the last fetch is older than 30 minutes.
        if (System.currentTimeMillis() - lastFetchTime > 30 * 60 * 1000)
            loadDealsData()
    }

    private fun getScreen() = lazyScreen

    private fun loadDealsData() {
        // Any request still held in fetcher is cancelled before a new one replaces it.
        fetcher?.cancel()
        getScreen().fetchingCategories = true
        fetcher = PagedListRequest(
            requestUrlPath = "deals",
            pageSize = -1,
            parseItemFunction = { PromoSection(it) },
            onSuccess = { _, items ->
                getScreen().fetchingCategories = false
                updateDeals(items as List<PromoSection>)
                lastFetchTime = System.currentTimeMillis()
            },
            onFailure = { _, _ ->
                getScreen().fetchingCategories = false
                getScreen().alertHandler = DialogState().apply {
                    title = StringResolver.getString(getActivity(), Strings.loadErrorTitle)
                    text = StringResolver.getString(getActivity(), Strings.loadErrorMessage)
                    setConfirmButton(StringResolver.getString(getActivity(), Strings.retry)) {
                        loadDealsData()
                    }
                    setCancelButton(StringResolver.getString(getActivity(), Strings.cancel))
                }
            }
        )
    }

    private fun updateDeals(list: List<PromoSection>) {
        getScreen().viewModels = list.map { category ->
            var cat = getScreen().viewModels.find { it.category.id == category.id }
            if (cat != null) {
                cat.category = category
            } else {
                cat = CategoryModel(category)
                cat.onSelected = {
                    getNavigator()?.push(DealDetailScreen(it))
                }
            }
            return@map cat
        }
        // Notify the listeners registered for section updates.
        val categories = getScreen().viewModels.map { it.category }.toList()
        // Listeners are not called when there are no sections.
        if (categories.isNotEmpty()) {
            ListenerRegistry.listeners[PromoSection::class]?.forEach { listener ->
                listener(categories)
            }
        }
    }

}
