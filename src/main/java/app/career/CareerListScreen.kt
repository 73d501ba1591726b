/*
 * Shows career categories fetched through a paged request. It reloads them on start or resume once
 * more than half an hour has passed since the last successful load. Each result is merged into the
 * view's existing category view models and then passed to any listeners registered for
 * CareerCategory. A failed load raises a dialog that offers a retry. Back, notifications and
 * refresh callbacks are wired to the view when the screen is shown.
 */
package app.career

import android.view.View
import app.banner.PagedListRequest
import app.core.DialogState
import app.core.ListenerRegistry
import nl.fentevex.base.screens.base.ActivityAwareScreen
import app.util.android.StringResolver
import app.resources.Strings
import app.util.openNotificationsScreen

class CareerListScreen : ActivityAwareScreen() {
    private val viewModel by lazy { CareerItemsScreenView(context, this) }
    private var careerLoader: PagedListRequest? = null
    /**
     * Set only on success, so a failed load leaves the data stale and the next start or resume
     * tries again; starting at 0 makes the first check always load.
     */
    private var lastLoadTime = 0L

    /**
     * Half an hour in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    private val ttl = 30 * 60 * 1000L

    private fun reloadIfStale() {
        if (System.currentTimeMillis() - lastLoadTime > ttl) {
            loadCareerData()
        }
    }

    private fun loadCareerData() {
        // Drops any request still in flight before starting another.
        careerLoader?.cancel()
        viewModel.fetchingCategories = true
        careerLoader = PagedListRequest(
            pageSize = -1,
            requestUrlPath = "careers",
            parseItemFunction = { CareerCategory(it) },
            onSuccess = { _, newItems ->
                viewModel.fetchingCategories = false
                bindCareers(newItems as List<CareerCategory>)
                lastLoadTime = System.currentTimeMillis()
            },
            onFailure = { _, _ ->
                viewModel.fetchingCategories = false
                viewModel.alertHandler = DialogState().apply {
                    title = StringResolver.resolve(context, Strings.errorTitle)
                    text = StringResolver.resolve(context, Strings.errorText)
                    setConfirmButton(StringResolver.resolve(context, Strings.retry)) {
                        // Retry re-enters this method, which cancels and replaces the current
                        // loader.
                        loadCareerData()
                    }
                    setCancelButton(StringResolver.resolve(context, Strings.cancel))
                }
            }
        )
    }

    private fun bindCareers(categories: List<CareerCategory>) {
        val oldViewModels = viewModel.viewModels
        viewModel.viewModels = categories.map { category ->
            // Try to reuse existing view model if it exists
            val existing = oldViewModels.find { it.category.id == category.id }
            // A reused model keeps its click handler and only gets the fresh category; models
            // whose id is no longer returned are dropped.
            existing?.apply { this.category = category } ?: CategoryViewModel(category).apply {
                onItemClicked = {
                    navigator?.push(CareerDetailScreen(it))
                }
            }
        }

        val allCareers = viewModel.viewModels.map { it.category }.toMutableList()
        // Listeners hear nothing when the response is empty.
        if (allCareers.isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            (ListenerRegistry.listeners[CareerCategory::class] as List<(List<CareerCategory>) -> Unit>?)
                ?.forEach { it(allCareers) }
        }
    }

    override fun onStart() {
        super.onStart()
        reloadIfStale()
    }

    override fun onResume() {
        super.onResume()
        reloadIfStale()
    }

    override fun createView(): View = viewModel

    override fun onShow() {
        super.onShow()

        viewModel.onBackButtonClicked = {
            navigator?.goBack()
        }

        viewModel.onNotificationsActionClicked = {
            openNotificationsScreen()
        }

        viewModel.onRequestDataUpdate = {
            loadCareerData()
        }

        val navigator = navigator
        // The back button appears only when this screen is not the navigator's root.
        if (navigator != null && !navigator.isRoot) {
            viewModel.showBackButton = true
        }
    }
}
