/*
 * Screen that lists entries from the "ixvario" request path and routes a click to a member list, a
 * map, a single item or an item list. onAttach wires the view's callbacks. onStart and onResume
 * reload once the data is older than thirty minutes, and onPause cancels the running request.
 * loadAlmanaks keeps at most one request by cancelling the previous loadJob. On success it
 * replaces the view's items and stamps lastRefresh, and on failure it shows a retry dialog through
 * alertHandler.
 */
package ixvario

import android.view.View
import app.banner.PagedListRequest
import app.config.ItemType
import app.core.DialogState
import app.util.android.resolveString
import app.util.openSearchScreen
import app.util.openNotificationsScreen
import app.util.openPushItemCreateScreen
import app.ixvario.detail.BulletinDeleteEvent
import app.ixvario.members.IxvarioMembersScreen
import ixvario.houses.HouseMapScreen
import app.resources.Strings
import nl.fentevex.base.screens.base.ActivityAwareScreen
import ui.itemlist.ItemListScreen

open class IxvarioScreen protected constructor():
        ActivityAwareScreen() {

    companion object {

        val factory: () -> IxvarioScreen = { IxvarioScreen() }

    }


    /**
     * Starting at 0 makes the first staleness check always load, since the current time minus 0 is
     * far above the limit.
     */
    private var lastRefresh: Long = 0

    private var loadJob: PagedListRequest? = null


    open val screenView by lazy { IxvarioScreenView(context, this) }

    override fun createView(): View = screenView


    override fun onAttach() {
        super.onAttach()

        screenView.onBackButtonClicked = {
            navigator?.goBack()
        }

        // The back button is hidden when there is no navigator or this screen is the root.
        screenView.showBackButton = navigator?.isRoot()?.not() ?: false

        screenView.onNotificationsActionClicked = {
            openNotificationsScreen()
        }

        screenView.onSearchActionClicked = {
            openSearchScreen()
        }

        screenView.onManagerActionClicked = {
            openPushItemCreateScreen()
        }

        screenView.onRefreshPulled = {
            loadAlmanaks()
        }

        screenView.onItemClicked = { item ->

            when {
                // The order of these branches decides the route. A member-list type wins over a
                // location type, and both win over singleItemId, so an entry whose type has a
                // location opens the map even if it has a singleItemId.
                item.type.isMemberList() ->
                    navigator?.push(IxvarioMembersScreen(item.title))

                item.type.hasLocation() ->
                    navigator?.push(HouseMapScreen(item.type, title = item.title))

                item.singleItemId != null ->
                    openIxvario(item.type, item.singleItemId)

                else -> openIxvarioSingle(item.type, item.title)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()

        screenView.alertHandler = null
    }


    override fun onResume() {
        super.onResume()
        // Before a load succeeds, onStart and onResume both find the data stale. The second call
        // then cancels the first request and starts a new one.
        refreshIfStale()
    }

    override fun onStart() {
        super.onStart()
        refreshIfStale()
    }

    override fun onPause() {
        super.onPause()

        // A cancelled load leaves lastRefresh unchanged, so the next onStart or onResume loads
        // again.
        loadJob?.cancel()
    }


    // Reloads when the last successful load is older than 30 minutes
    private fun refreshIfStale() {
        if (System.currentTimeMillis() - lastRefresh > 1_800_000L) {
            loadAlmanaks()
        }
    }

    private fun loadAlmanaks() {
        this.loadJob?.cancel()
        this.screenView.isRefreshing = true
        // The cast in onSuccess depends on parseItemFunction building IxvarioEntry objects.
        this.loadJob = PagedListRequest(
                -1, requestUrlPath = "ixvario", parseItemFunction = { IxvarioEntry(it) },
                onFailure = { error, _ ->
                    this.screenView.isRefreshing = false

                    val dialog = DialogState()

                    dialog.title = context.resolveString(Strings.loadFailedTitle)
                    dialog.text = context.resolveString(Strings.loadFailedMessage)

                    dialog.setConfirmButton(context.resolveString(Strings.retry)) {
                        // A retry goes back through loadAlmanaks, which cancels any current job
                        // and sets the refreshing flag again.
                        loadAlmanaks()
                    }

                    dialog.setCancelButton(context.resolveString(Strings.cancel))

                    this.screenView.alertHandler = dialog
                },
                onSuccess = { _, items ->
                    this.screenView.isRefreshing = false

                    this.screenView.items.clear()
                    this.screenView.items.addAll(items as List<IxvarioEntry>)
                    this.lastRefresh = System.currentTimeMillis()
                }
        )
    }

    private fun openIxvario(ixvario: ItemType, singleItemId: String?) {
        navigator?.push(BulletinDeleteEvent(ixvario, singleItemId))
    }

    private fun openIxvarioSingle(ixvario: ItemType, ixvarioName: String) {
        navigator?.push(ItemListScreen.factory(ixvario, null, ixvarioName))
    }

}
