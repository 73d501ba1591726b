/*
 * Shows the user's member cards in a list loaded from "users/me/cards". It reloads on start or
 * resume once the data is over thirty minutes old or a reload was deferred, on pull-to-refresh,
 * and on retry. All loads go through the single request held in loader, and each new load cancels
 * the previous one. Collectors started in onCreate either patch one list item in place or reload
 * the list, deferring that reload while the view is detached. Small function classes let the card
 * controller and the retry button reach back into this screen's view.
 */
package membercard

import androidx.lifecycle.coroutineScope
import app.banner.PagedListRequest
import app.core.DialogState
import app.core.EventBus
import app.util.android.StringResolver
import app.resources.Strings
import app.events.CardUpdatedEvent
import membercard2.CardUpdateEvent
import membercard2.MemberCardSettingsScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

class CardsScreen : ActivityAwareScreen() {

    private var loader: PagedListRequest? = null
    /**
     * Zero means nothing has loaded yet, so the first needsRefresh check is always true because
     * the current time is far past thirty minutes after zero.
     */
    private var lastInvalidateTimestamp: Long = 0
    /**
     * Set when a card update arrives while the view is detached, so the next start or resume
     * reloads the list.
     */
    private var manualRefresh: Boolean = false

    private val adapter by lazy {
        MemberCardController(getContext(), AlertHandlerSetter(this), LoadingOverlaySetter(this))
    }

    private val screenView: MemberCardsScreenView by lazy { MemberCardsScreenView(getContext(), this) }

    override fun createView(): MemberCardsScreenView {
        return screenView
    }

    override fun onStart() {
        super.onStart()
        if (needsRefresh()) invalidate()
    }

    override fun onStop() {
        super.onStop()
        // Stops any in-flight load while the screen is not visible; onStart reloads later if
        // needsRefresh says so.
        loader?.cancel()
        adapter.cancelPendingDialog()
    }

    override fun onCreate() {
        super.onCreate()

        lifecycle.coroutineScope.launch {
            EventBus.eventFlow.filterIsInstance<CardUpdatedEvent>().collectLatest { value ->
                currentCoroutineContext().ensureActive()
                val list = screenView.items
                // Matches on cardNumber; when no card matches, the index is -1 and the event is
                // dropped rather than added to the list.
                val oldIndex = list.indexOfFirst { it.cardNumber == value.card.cardNumber }

                if (oldIndex >= 0) {
                    list[oldIndex] = value.card
                }
            }
        }

        lifecycle.coroutineScope.launch {
            EventBus.eventFlow.filterIsInstance<CardUpdateEvent>().collectLatest {
                currentCoroutineContext().ensureActive()
                // Refresh right away when visible, otherwise on the next start/resume
                if (screenView.isAttachedToWindow) {
                    invalidate()
                } else {
                    manualRefresh = true
                }
            }
        }

        screenView.onBackButtonClicked = {
            getNavigator()?.goBack()
        }

        screenView.onRefreshPulled = {
            invalidate()
        }

        screenView.onItemClicked = { card ->
            getNavigator()?.push(CardDetailScreen(card))
        }

        screenView.onBlockCard = { card ->
            adapter.onCardSelected(card)
        }

        screenView.onAddButtonClicked = {
            getNavigator()?.push(MemberCardSettingsScreen())
        }

    }

    override fun onResume() {
        super.onResume()
        if (needsRefresh()) invalidate()
    }

    override fun onDetach() {
        super.onDetach()
        screenView.alertHandler = null
    }

    private fun invalidate() {
        // Cancels any earlier load so two requests never race to fill the same list.
        loader?.cancel()
        screenView.refreshing = true

        // The success callback replaces the whole list and records the time; a failure leaves the
        // timestamp unchanged, so the next start or resume tries again.
        loader = PagedListRequest(
            pageSize = -1,
            requestUrlPath = "users/me/cards",
            parseItemFunction = { json -> MemberCard(json) },
            onSuccess = { _, newCards ->
                screenView.refreshing = false
                screenView.items.clear()

                screenView.items.addAll(newCards as List<MemberCard>)

                screenView.firstDataLoaded = true
                lastInvalidateTimestamp = System.currentTimeMillis()
            },
            onFailure = { _, _ ->

                screenView.refreshing = false

                val dialog = DialogState().apply {
                    title = StringResolver.getString(getContext(), Strings.cardsLoadErrorTitle)
                    text = StringResolver.getString(getContext(), Strings.cardsLoadErrorMessage)
                    // Retry goes through RefreshRetryAction, which calls invalidate and starts a
                    // fresh request.
                    setConfirmButton(StringResolver.getString(getContext(), Strings.retry), RefreshRetryAction(this@CardsScreen))
                    setCancelButton(StringResolver.getString(getContext(), Strings.cancel))
                }
                screenView.alertHandler = dialog

            }
        )

    }

    private fun needsRefresh(): Boolean {
        // Data older than 30 minutes is reloaded
        return manualRefresh || System.currentTimeMillis() - lastInvalidateTimestamp > 1800000L
    }

    /**
     * Lets MemberCardController show a dialog on this screen's view; passing null clears it.
     */
    private class AlertHandlerSetter(private val screen: CardsScreen) : Function1<DialogState?, Unit> {
        override fun invoke(p1: DialogState?) {
            screen.screenView.alertHandler = p1
        }
    }

    /**
     * Lets the controller turn the view's loading overlay on or off.
     */
    private class LoadingOverlaySetter(private val screen: CardsScreen) : Function1<Boolean, Unit> {
        override fun invoke(p1: Boolean) {
            screen.screenView.loadingOverlay = p1
        }
    }

    private class RefreshRetryAction(private val screen: CardsScreen) : Function0<Unit> {
        override fun invoke() {
            screen.invalidate()
        }
    }
}
