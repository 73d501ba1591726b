package app.map

import app.banner.PagedListRequest
import app.banner.PagedRequest
import app.core.DialogState
import app.util.android.resolveString
import app.util.openIntroScreen
import res.Strings
import nl.fentevex.base.screens.base.ActivityAwareScreen
import org.json.JSONObject

class MapScreen : ActivityAwareScreen() {
    private val viewState: MapScreenView by lazy { MapScreenView(this.getContext(), this) }
    private var loadJob: PagedRequest? = null
    private var lastLoadedAt: Long = 0

    override fun getContentView(): MapScreenView {
        return viewState
    }

    override fun onResume() {
        super.onResume()
        refreshIfStale()
    }

    override fun onForeground() {
        super.onForeground()
        refreshIfStale()
    }

    override fun onPause() {
        super.onPause()
        // A load cancelled here never sets lastLoadedAt, so the next resume reloads.
        loadJob?.cancel()
    }

    override fun onAttach() {
        super.onAttach()
        // A null navigator also hides the back button.
        viewState.setShowBackButton(getNavigator()?.isAtRoot() == false)
        viewState.setOnBackButtonClicked {
            getNavigator()?.goBack()
        }
        viewState.setOnNotificationsActionClicked {
            openIntroScreen(this@MapScreen)
        }
    }

    override fun onDetach() {
        super.onDetach()
        viewState.setAlertHandler(null)
    }

    // Reload when the loaded items are older than 30 minutes
    private fun refreshIfStale() {
        // 30 * 60 * 1000 = 1,800,000 ms. lastLoadedAt starts at 0 and is set only on success, so
        // the first resume always loads, and after a failure every resume or foreground tries
        // again.
        if (System.currentTimeMillis() - lastLoadedAt > 30 * 60 * 1000) {
            loadMapItems()
        }
    }

    private fun loadMapItems() {
        // Drop any earlier request before its reference is overwritten.
        loadJob?.cancel()
        viewState.setLoading(true)
        loadJob = PagedListRequest(
            -1,
            endpoint = "map",
            parser = MapItemParser,
            onLoad = { _, items ->
                viewState.setLoading(false)
                viewState.getMapItems().clear()
                viewState.getMapItems().addAll(items)
                lastLoadedAt = System.currentTimeMillis()
            },
            onError = { _, _ ->
                viewState.setLoading(false)
                val errorDialog = DialogState().apply {
                    setTitle(resolveString(this@MapScreen.getContext(), Strings.errorTitle))
                    setText(resolveString(this@MapScreen.getContext(), Strings.errorMessage))
                    setConfirmButton(resolveString(this@MapScreen.getContext(), Strings.retry)) {
                        // Retry goes through loadMapItems, which shows loading again.
                        loadMapItems()
                    }
                    setCancelButton(resolveString(this@MapScreen.getContext(), Strings.cancel))
                }
                viewState.setAlertHandler(errorDialog)
            }
        )
    }

    private object MapItemParser : (JSONObject) -> MapItem {
        override fun invoke(json: JSONObject): MapItem {
            return MapItem(json)
        }
    }
}
