package ixvario

import app.banner.PagedListRequest
import app.config.ItemType
import app.core.DialogState
import app.util.android.resolveString
import app.util.openFeedbackScreen
import app.util.openIntroScreen
import app.util.openProfileScreen
import app.ixvario.detail.BulletinDeleteEvent
import app.ixvario.members.IxvarioMembersScreen
import ixvario.houses.HouseMapScreen
import kc.Strings
import nl.fentevex.base.screens.base.ActivityAwareScreen
import ui.itemlist.ItemListScreen

open class IxvarioScreen protected constructor():
        ActivityAwareScreen() {

    companion object {

        val factory: () -> IxvarioScreen = { IxvarioScreen() }

    }


    /**
     * Zero makes the first onStart or onResume always load. It is set only on success, so a failed
     * or cancelled load retries on the next resume.
     */
    private var lastRefresh: Long = 0

    private var loadJob: PagedListRequest? = null


    open val view by lazy { IxvarioScreenView(context, this) }

    override val contentView: IxvarioScreenView
        get() = view


    override fun onAttach() {
        super.onAttach()

        view.setOnBackButtonClicked {
            navigator?.goBack()
        }

        // Without a navigator, or on the root screen, the back button stays hidden.
        view.showBackButton = navigator?.isRootScreen()?.not() ?: false

        view.setOnNotificationsActionClicked {
            openIntroScreen()
        }

        view.setOnSearchActionClicked {
            openFeedbackScreen()
        }

        view.setOnManagerActionClicked {
            openProfileScreen()
        }

        view.setOnRefreshPulled {
            loadAlmanaks()
        }

        view.setOnItemClicked { item ->

            when {
                item.type.isMemberList() ->
                    navigator?.navigate(IxvarioMembersScreen(item.title))

                item.type.hasLocation() ->
                    navigator?.navigate(HouseMapScreen(item.type, ixvarioName = item.title))

                item.singleItemId != null ->
                    openIxvario(item.type, item.singleItemId)

                else -> openIxvarioSingle(item.type, item.title)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Detaching drops any pending load-failure dialog.
        view.setAlertHandler(null)
    }


    override fun onResume() {
        super.onResume()
        refreshIfStale()
    }

    /**
     * onStart and onResume can both trigger a load before either succeeds. loadAlmanaks cancels
     * the earlier request, so only one runs.
     */
    override fun onStart() {
        super.onStart()
        refreshIfStale()
    }

    override fun onPause() {
        super.onPause()

        // Cancelling leaves lastRefresh unchanged, so returning to the screen reloads.
        loadJob?.cancel()
    }


    // Reloads when the last successful load is older than 30 minutes
    private fun refreshIfStale() {
        if (System.currentTimeMillis() - lastRefresh > 1_800_000L) {
            loadAlmanaks()
        }
    }

    private fun loadAlmanaks() {
        // Only the latest request may update the list and the refreshing flag.
        this.loadJob?.cancel()
        this.view.isRefreshing = true
        this.loadJob = PagedListRequest(
                -1, type = "ixvario", factory = { IxvarioEntry(it) },
                instantTask = true,
                onFail = { error, _ ->
                    this.view.isRefreshing = false

                    val dialog = DialogState()

                    dialog.setTitle(context.resolveString(Strings.loadFailedTitle))
                    dialog.setText(context.resolveString(Strings.loadFailedMessage))

                    dialog.setConfirmButton(context.resolveString(Strings.retry)) {
                        // Retry starts a fresh load and cancels whatever request is still held.
                        loadAlmanaks()
                    }

                    dialog.setCancelButton(context.resolveString(Strings.cancel))

                    this.view.setAlertHandler(dialog)
                },
                onSuccess = { _, items ->
                    this.view.isRefreshing = false

                    this.view.items.clear()
                    this.view.items.addAll(items)
                    this.lastRefresh = System.currentTimeMillis()
                }
        )
    }

    private fun openIxvario(ixvario: ItemType, singleItemId: String?) {
        navigator?.navigate(BulletinDeleteEvent(ixvario, singleItemId))
    }

    private fun openIxvarioSingle(ixvario: ItemType, ixvarioName: String) {
        navigator?.navigate(ItemListScreen.factory.create(ixvario, null, ixvarioName))
    }

}
