/*
 * Shows map items in a MapScreenView and loads them from the paged "map" endpoint. onStart and
 * onResume both call refreshIfStale, which loads only when the last successful load is over 30
 * minutes old, and onPause cancels the running request. On success the view's list is replaced and
 * the load time is stamped. On failure an error dialog offers a retry.
 */
package app.map

import app.banner.PagedListRequest
import app.banner.PagedRequest
import android.view.View
import app.core.DialogState
import app.util.android.resolveString
import app.util.openNotificationsScreen
import app.resources.Strings
import nl.fentevex.base.screens.base.ActivityAwareScreen
import org.json.JSONObject

class MapScreen : ActivityAwareScreen() {
    /**
     * Built on first access and then reused, so createView and onAttach work on the same view.
     */
    private val viewState: MapScreenView by lazy { MapScreenView(this.getContext(), this) }
    private var loadJob: PagedRequest? = null
    /**
     * Epoch ms of the last successful load; the starting value of 0 makes the first staleness
     * check always load.
     */
    private var lastLoadedAt: Long = 0

    override fun createView(): View {
        return viewState
    }

    override fun onResume() {
        super.onResume()
        refreshIfStale()
    }

    override fun onStart() {
        super.onStart()
        refreshIfStale()
    }

    override fun onPause() {
        super.onPause()
        loadJob?.cancel()
    }

    override fun onAttach() {
        super.onAttach()
        // A null navigator gives null == false, which is false, so the back button stays hidden.
        viewState.showBackButton = getNavigator()?.isRoot == false
        viewState.onBackButtonClicked = {
            getNavigator()?.goBack()
        }
        viewState.onNotificationsActionClicked = {
            this@MapScreen.openNotificationsScreen()
        }
    }

    override fun onDetach() {
        super.onDetach()
        viewState.alertHandler = null
    }

    // Reload when the loaded items are older than 30 minutes
    private fun refreshIfStale() {
        // 30 * 60 * 1000 = 1,800,000 ms; data loaded 1,000,000 ms ago is kept, while data loaded
        // 2,000,000 ms ago is reloaded.
        if (System.currentTimeMillis() - lastLoadedAt > 30 * 60 * 1000) {
            loadMapItems()
        }
    }

    private fun loadMapItems() {
        // Cancels any request still held before the new one takes its place in loadJob.
        loadJob?.cancel()
        viewState.isLoading = true
        loadJob = PagedListRequest(
            -1,
            requestUrlPath = "map",
            parseItemFunction = MapItemParser,
            onSuccess = { _, items ->
                viewState.isLoading = false
                viewState.mapItems.clear()
                viewState.mapItems.addAll(items as List<MapItem>)
                lastLoadedAt = System.currentTimeMillis()
            },
            onFailure = { _, _ ->
                viewState.isLoading = false
                val errorDialog = DialogState().apply {
                    title = resolveString(this@MapScreen.getContext(), Strings.errorTitle)
                    text = resolveString(this@MapScreen.getContext(), Strings.errorMessage)
                    setConfirmButton(resolveString(this@MapScreen.getContext(), Strings.retry)) {
                        // Retry runs the full load again, which also shows the loading state.
                        loadMapItems()
                    }
                    setCancelButton(resolveString(this@MapScreen.getContext(), Strings.cancel))
                }
                viewState.alertHandler = errorDialog
            }
        )
    }

    /**
     * Passed to the request to turn each item's JSON into a MapItem.
     */
    private object MapItemParser : (JSONObject) -> MapItem {
        override fun invoke(json: JSONObject): MapItem {
            return MapItem(json)
        }
    }
}
