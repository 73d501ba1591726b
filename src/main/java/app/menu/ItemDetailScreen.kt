/*
 * Shows one more-menu entry as a text page with an image, a title and an HTML body. It either
 * receives the item up front or fetches it by id once attached. Pausing cancels the fetch, and
 * resuming restarts it while the view still shows refreshing.
 */
package app.menu

import app.core.DialogState
import android.view.View
import app.resources.Strings
import app.util.android.resolveString
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.textpage.TextPageScreenView

class ItemDetailScreen(private val itemId: String) : ActivityAwareScreen() {
    private val detailView: TextPageScreenView by lazy { TextPageScreenView(context, this) }
    private var item: MoreMenuItem? = null

    /**
     * Supplying the item lets onAttach bind at once instead of fetching it.
     */
    constructor(item: MoreMenuItem) : this(item.id) {
        this.item = item
    }

    private var loader: MoreMenuRequest? = null

    private fun loadItem() {
        // Cancelling first keeps only one request in flight, so pulls and retries replace the
        // previous fetch.
        loader?.cancel()

        detailView.isRefreshing = true

        loader = MoreMenuRequest(
                id = itemId,
                onSuccess = { result ->
                    detailView.isRefreshing = false

                    item = result

                    bindItemDetails()
                },
                onFailure = {
                    detailView.isRefreshing = false

                    detailView.alertHandler = DialogState().apply {
                        title = resolveString(context, Strings.loadErrorTitle)
                        text = resolveString(context, Strings.loadErrorMessage)
                        // Retry restarts the fetch through loadItem, with the refreshing indicator
                        // turned on again.
                        setConfirmButton(resolveString(context, Strings.retry)) { loadItem() }
                        setCancelButton(resolveString(context, Strings.close))
                    }
                }
        )
    }

    private fun bindItemDetails() = item?.run {
        // Only TextPage items carry detail content; any other type binds nothing.
        val itemDetail = itemType as? MoreMenuItem.ItemType.TextPage ?: return@run

        detailView.imageUrl = itemDetail.imageUrl
        detailView.title = title
        detailView.showTitleHeaderLine = false
        // A null description is passed as empty text.
        detailView.setHtmlText(itemDetail.descriptionText ?: "")
    }

    override fun onAttach() {
        super.onAttach()

        detailView.onBackButtonClicked = {
            navigator?.goBack()
        }

        detailView.onRefreshPulled = { loadItem() }

        // Without an item the screen fetches it; with one it binds directly without a request.
        if (item == null) loadItem() else bindItemDetails()
    }

    override fun onPause() {
        super.onPause()

        loader?.cancel()
        // Clearing the reference is what lets onResume detect the stopped load.
        loader = null
    }

    override fun onResume() {
        super.onResume()

        // Restarts a load that was stopped while paused.
        if (detailView.isRefreshing && loader == null) loadItem()
    }

    override fun onDetach() {
        super.onDetach()

        detailView.alertHandler = null
    }

    override fun createView(): View = detailView
}
